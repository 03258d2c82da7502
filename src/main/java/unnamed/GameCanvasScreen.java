/*
 * A full-screen game canvas that passes key, pointer and visibility events on to DisplayHost and
 * handles the commands of the host's text box. run holds its thread in a loop, waiting on the
 * shared BaseCanvas lock for up to 50 ms per turn, until the running flag is set. commandAction
 * sets that flag on the host's canvas and notifies the lock when text input ends, so whoever
 * called run resumes only after the text box is closed.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.game.GameCanvas;

final class GameCanvasScreen extends GameCanvas implements Runnable, CommandListener {
   private boolean running;
   private final DisplayHost host;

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
      if(displayable == this.host.textBox) {
         if(!this.host.inputActive) {
            DisplayHost.display.setCurrent(this.host.getCanvas());
         } else {
            this.host.hideInput();
         }

         if(command == DisplayHost.okCommand) {
            String text = this.host.textBox.getString();
            // An entry shorter than minLength or longer than the box's maximum size is reported as
            // invalid, and is then still marked committed and submitted.
            if(text.length() < this.host.minLength || text.length() > this.host.textBox.getMaxSize()) {
               Platform.reportInvalid(this.host.owner, text);
            }

            this.host.getEditor().setCommitted(true);
            Platform.submit(this.host.owner, text);
         }

         // The text box is dropped and the flag set before notify, so the loop in run sees the
         // flag as soon as it wakes and leaves.
         this.host.textBox = null;
         ((GameCanvasScreen)this.host.getCanvas()).running = true;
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

   GameCanvasScreen(DisplayHost host) {
      super(false);
      this.host = host;
   }

   protected final void keyPressed(int keyCode) {
      DisplayHost.keyPressed(keyCode);
   }

   protected final void keyReleased(int keyCode) {
      DisplayHost.keyReleased(keyCode);
   }

   /**
    * When the display is flipped, each point is turned into host coordinates as (height - y, x).
    * On a canvas 320 pixels high, (10, 300) becomes (20, 10).
    */
   protected final void pointerDragged(int x, int y) {
      if(DisplayHost.isFlipped()) {
         this.host.pointerDragged(this.getHeight() - y, x);
      } else {
         this.host.pointerDragged(x, y);
      }

   }

   protected final void pointerPressed(int x, int y) {
      // A press also counts as user activity for the platform, and this happens before the point
      // is passed on.
      Platform.getInstance().touch();
      if(DisplayHost.isFlipped()) {
         this.host.pointerPressed(this.getHeight() - y, x);
      } else {
         this.host.pointerPressed(x, y);
      }

   }

   protected final void pointerReleased(int x, int y) {
      if(DisplayHost.isFlipped()) {
         this.host.pointerReleased(this.getHeight() - y, x);
      } else {
         this.host.pointerReleased(x, y);
      }

   }

   protected final void hideNotify() {
      DisplayHost.hideNotify();
   }

   protected final void showNotify() {
      DisplayHost.showNotify();
   }
}
