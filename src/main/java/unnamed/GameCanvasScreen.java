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
            DisplayHost.display.setCurrent(this.game.getCanvas());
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
         ((GameCanvasScreen)this.game.getCanvas()).running = true;
         synchronized(BaseCanvas.getLock()) {
            BaseCanvas.getLock().notify();
            return;
         }
      } else {
         if(command instanceof MenuCommand) {
            Platform.getInstance().runLater(new MenuActionTask());
         }

      }
   }

   GameCanvasScreen(DisplayHost game) {
      super(false);
      this.game = game;
   }

   protected final void keyPressed(int keyCode) {
      DisplayHost.keyPressed(keyCode);
   }

   protected final void keyReleased(int keyCode) {
      DisplayHost.keyReleased(keyCode);
   }

   protected final void pointerDragged(int x, int y) {
      if(DisplayHost.isFlipped()) {
         this.game.pointerDragged(this.getHeight() - y, x);
      } else {
         this.game.pointerDragged(x, y);
      }

   }

   protected final void pointerPressed(int x, int y) {
      Platform.getInstance().touch();
      if(DisplayHost.isFlipped()) {
         this.game.pointerPressed(this.getHeight() - y, x);
      } else {
         this.game.pointerPressed(x, y);
      }

   }

   protected final void pointerReleased(int x, int y) {
      if(DisplayHost.isFlipped()) {
         this.game.pointerReleased(this.getHeight() - y, x);
      } else {
         this.game.pointerReleased(x, y);
      }

   }

   protected final void hideNotify() {
      DisplayHost.hideNotify();
   }

   protected final void showNotify() {
      DisplayHost.showNotify();
   }
}
