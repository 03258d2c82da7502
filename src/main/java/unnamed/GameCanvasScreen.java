package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.game.GameCanvas;

final class GameCanvasScreen extends GameCanvas implements Runnable, CommandListener {
   private boolean running;
   private final DisplayHost game;

   public final void run() {
      while(!this.running) {
         synchronized(BaseCanvas.getLock()) {
            try {
               BaseCanvas.getLock().wait(50L);
            } catch (InterruptedException e) {
               e.printStackTrace();
            }
         }
      }
   }

   public final void commandAction(Command command, Displayable displayable) {
      if(displayable == this.game.textBox) {
         if(!this.game.inputActive) {
            DisplayHost.display.setCurrent(DisplayHost.getGameCanvas(this.game));
         } else {
            this.game.hideInput();
         }

         if(command == DisplayHost.okCommand) {
            String text = this.game.textBox.getString();
            if(text.length() < this.game.minLength || text.length() > this.game.textBox.getMaxSize()) {
               Platform.reportInvalid(this.game.owner, text);
            }

            this.game.getEditor().setCommitted(true);
            Platform.submit(this.game.owner, text);
         }

         this.game.textBox = null;
         ((GameCanvasScreen)DisplayHost.getGameCanvas(this.game)).running = true;
         synchronized(BaseCanvas.getLock()) {
            BaseCanvas.getLock().notify();
            return;
         }
      } else {
         if(command instanceof MenuCommand) {
            Platform.getController().enqueue(new MenuActionTask());
         }

      }
   }

   GameCanvasScreen(DisplayHost game) {
      super(false);
      this.game = game;
   }

   protected final void keyPressed(int keyCode) {
      DisplayHost.onKeyPressed(keyCode);
   }

   protected final void keyReleased(int keyCode) {
      DisplayHost.onKeyReleased(keyCode);
   }

   protected final void pointerDragged(int x, int y) {
      if(DisplayHost.isDragFlipped()) {
         DisplayHost.dragFlipped(this.game, this.getHeight() - y, x);
      } else {
         DisplayHost.drag(this.game, x, y);
      }

   }

   protected final void pointerPressed(int x, int y) {
      Platform.getController().touch();
      if(DisplayHost.isPressFlipped()) {
         DisplayHost.pressFlipped(this.game, this.getHeight() - y, x);
      } else {
         DisplayHost.press(this.game, x, y);
      }

   }

   protected final void pointerReleased(int x, int y) {
      if(DisplayHost.isReleaseFlipped()) {
         DisplayHost.releaseFlipped(this.game, this.getHeight() - y, x);
      } else {
         DisplayHost.release(this.game, x, y);
      }

   }

   protected final void hideNotify() {
      DisplayHost.onHide();
   }

   protected final void showNotify() {
      DisplayHost.onShow();
   }
}
