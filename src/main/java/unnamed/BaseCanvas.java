/*
 * Abstract base for a platform drawing and input layer: subclasses supply the primitive graphics,
 * image, font and key operations, and the shared code builds larger drawing on top of them, such
 * as triangle fills by scan lines, radial and linear gradients with an optional image cache, and
 * image rotation. It also reorders mixed-direction text and filters pointer input into drags.
 * Widgets and other event sinks are queued with addEvent under the shared static lock, and
 * flushQueue later swaps the queue out, paints each sink into the buffer from createBuffer and
 * repaints the union of their bounds. setLock must be called before any queue method, since they
 * all synchronize on that static lock. Key, pointer, size and visibility events are forwarded to
 * Platform.getInstance().
 */
package unnamed;

import java.io.InputStream;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public abstract class BaseCanvas {
   /**
    * Default direction returned by startsWithRtl when the text has no non-digit character to
    * decide on; set through setRtl.
    */
   private boolean rtl = false;
   /**
    * Gradient images keyed by int[8] arrays, with values wrapped by wrapRef; Hashtable compares
    * array keys by identity, so lookups scan every key instead of calling get with a new array.
    */
   private Hashtable imageCache;
   /**
    * Number of pointer samples seen in the current gesture; 0 means the next sample becomes the
    * anchor, and a value above 7 means the drag threshold is already passed.
    */
   private int dragCount = 0;
   /**
    * Anchor of the current gesture, taken from the first sample checked after dragCount went back
    * to 0.
    */
   private int pressX = 0;
   private int pressY = 0;
   /**
    * Drag distance as a percentage of screen width or height; with 3 on a 240-wide screen, a
    * horizontal move of 7.2 pixels or more counts as a drag.
    */
   private int dragThreshold = 3;
   private Container currentForm;
   /**
    * Shared monitor for the event queue; addEvent notifies on it, so a thread waiting on it can
    * wake and call flushQueue.
    */
   private static Object lock;
   /**
    * Inclusive low/high character ranges that isRtlChar treats as right-to-left.
    */
   private static final int[][] rtlRanges;
   /**
    * Pending sinks in insertion order, with room for 50; flushQueue swaps in spareQueue so it can
    * paint from the old array outside the lock while new events fill the other one.
    */
   private EventSink[] queue = new EventSink[50];
   private EventSink[] spareQueue = new EventSink[50];
   private int queueSize = 0;
   /**
    * Drawing surface used by flushQueue; it must be set with setGraphics before the first flush
    * that has pending events.
    */
   private Widget2 graphics;
   /**
    * Gates reverseRtl: until markInitialized is called, text is returned unchanged.
    */
   private static boolean initialized;
   protected MIDlet midlet;
   private Timer timer;
   /**
    * Chooses how wrapRef stores cache values: a ValueHolder keeps them reachable, and a
    * WeakReference lets the collector drop them, after which the cache scan removes the entry.
    */
   protected boolean useStrongRefs;
   /**
    * Result of isLargeScreen for size classes 20 and below.
    */
   protected boolean fallbackVisible = true;
   /**
    * One-element arrays reused for press and drag coordinates so that no array is allocated per
    * event; release builds fresh arrays instead.
    */
   private int[] xBuf = new int[1];
   private int[] yBuf = new int[1];
   /**
    * Position of the last press, read by pointerReleased.
    */
   private int lastX;
   private int lastY;
   protected static boolean paused;
   protected static int unsetValue = -1;
   protected static int unsetIndex = -1;
   /**
    * Set to unsetValue (-1) by the static initializer.
    */
   protected static int defaultValue;

   public abstract boolean isAnimated();

   public abstract int getColor(Object target);

   public abstract void setColor(Object target, int value);

   public abstract void setNativeFont(Object target, Object font);

   /**
    * Forwards both arguments to setNativeFont without change.
    */
   public final void setAlpha(Object target, Object font) {
      this.setNativeFont(target, font);
   }

   public abstract int getClipLeft(Object target);

   public abstract int getClipTop(Object target);

   public abstract int getClipWidth(Object target);

   public abstract int getClipHeight(Object target);

   public void onStart() {
   }

   public abstract int getHeight();

   public abstract void editString(Widget widget, int maxSize, int minSize, int constraints, String text, String title);

   public abstract void setClip(Object target, int x, int y, int width, int height);

   public abstract void fillRect(Object target, int x, int y, int width, int height);

   public abstract void drawLine(Object target, int x1, int y1, int x2, int y2);

   public abstract void drawOval(Object target, int x, int y, int width, int height);

   public abstract void drawArc(Object target, int x, int y, int width, int height);

   public abstract void fillRoundRect(Object target, int x, int y, int width, int height, int arcWidth, int arcHeight);

   public abstract void drawRoundRect(Object target, int x, int y, int width, int height, int arcWidth, int arcHeight);

   public abstract void fillCircle(Object target, int x, int y, int width, int height);

   public abstract void drawRect(Object target, int x, int y, int width, int height);

   public abstract void drawString(Object target, String text, int x, int y);

   public abstract int getWidth();

   public void drawImage(Object target, Object image, int x, int y, int anchor) {
   }

   public void paintImage(Object target, Object image, int x, int y) {
   }

   public abstract void widgetRemoved(Object removed);

   public abstract Object createImage(int[] pixels, int width, int height);

   public abstract void drawImage(Object target, Object image, int x, int y);

   public boolean isBusy() {
      return false;
   }

   /**
    * Fills a triangle by scan lines. For each row from the lowest to the highest vertex y, it
    * gathers the x positions where the edges meet the row, sorts them and draws a horizontal line
    * between each pair. Edges crossing strictly inside the row come from interpolateEdge, and
    * vertices lying exactly on the row are added separately below.
    */
   public void fillPolygon(Object target, int x1, int y1, int x2, int y2, int x3, int y3) {
      int[] xs = new int[]{x1, x2, x3};
      int[] ys = new int[]{y1, y2, y3};
      int[] crossings = new int[3];
      int maxY = ys[0];
      int minY = ys[0];

      int index;
      for(index = 0; index < 3; ++index) {
         maxY = Math.max(maxY, ys[index]);
         minY = Math.min(minY, ys[index]);
      }

      for(int scanY = minY; scanY <= maxY; ++scanY) {
         int count = 0;

         int vertex;
         for(vertex = 1; vertex < 3; ++vertex) {
            if (this.interpolateEdge(target, scanY, xs[vertex - 1], xs[vertex], ys[vertex - 1], ys[vertex], crossings, count)) {
               ++count;
            }
         }

         // Closes the triangle with the edge from the third vertex back to the first.
         if (this.interpolateEdge(target, scanY, xs[2], xs[0], ys[2], ys[0], crossings, count)) {
            ++count;
         }

         // a vertex on the scan line counts once, or twice when it is a local peak
         for(vertex = 0; vertex < 3; ++vertex) {
            if (scanY == ys[vertex]) {
               int added;
               crossings[count] = xs[vertex];
               // A vertex above or below both neighbours (positive product) is a peak, so it is
               // added twice to keep the crossings paired. E.g. ys = {0, 10, 10} at row 0:
               // (0-10)*(0-10) = 100 > 0, so vertex 0 gives two equal crossings and draws a single
               // point.
               if ((ys[vertex] - ys[(vertex + 1) % 3]) * (ys[vertex] - ys[(vertex + 3 - 1) % 3]) > 0) {
                  crossings[count + 1] = xs[vertex];
                  added = 2;
               } else if (ys[vertex] == ys[(vertex + 1) % 3]) {
                  this.drawLine(target, xs[vertex], ys[vertex], xs[(vertex + 1) % 3], ys[(vertex + 1) % 3]);
                  if ((ys[(vertex + 1) % 3] - ys[(vertex + 2) % 3]) * (ys[vertex] - ys[(vertex + 3 - 1) % 3]) <= 0) {
                     crossings[count + 1] = xs[vertex];
                     added = 2;
                  } else {
                     added = 1;
                  }
               } else {
                  added = 1;
               }

               count += added;
            }
         }

         // Sorts the crossings into ascending x so that consecutive pairs bound the filled spans.
         for(index = 0; index < count; ++index) {
            for(int other = index; other < count; ++other) {
               if (crossings[other] < crossings[index]) {
                  int swap = crossings[index];
                  crossings[index] = crossings[other];
                  crossings[other] = swap;
               }
            }
         }

         // Fills between crossings 0 and 1, 2 and 3, and so on; an odd last crossing stays
         // unpaired.
         for(index = 1; index < count; index += 2) {
            this.drawLine(target, crossings[index - 1], scanY, crossings[index], scanY);
         }
      }

   }

   /**
    * Stores in crossings[slot] the x where the edge meets row scanY, found by integer linear
    * interpolation, and returns true. Rows at or beyond either end of the edge return false, so
    * vertices are never counted here. E.g. edge (0,0) to (10,20) at row 5 gives 0 + 5*10/20 = 2.
    */
   private boolean interpolateEdge(Object target, int scanY, int xStart, int xEnd, int yStart, int yEnd, int[] crossings, int slot) {
      if (scanY > yStart && scanY < yEnd || scanY > yEnd && scanY < yStart) {
         if (yStart == yEnd) {
            this.drawLine(target, xStart, scanY, xEnd, scanY);
            return false;
         } else {
            crossings[slot] = xStart + (scanY - yStart) * (xEnd - xStart) / (yEnd - yStart);
            return true;
         }
      } else {
         return false;
      }
   }

   public final boolean hasPending() {
      return this.queueSize != 0;
   }

   public final boolean isLandscape() {
      return this.getWidth() > this.getHeight();
   }

   public int getFixedScale() {
      return 65536;
   }

   public static Widget2 wrapGraphics(Widget2 value) {
      return value;
   }

   /**
    * Swaps the filled queue with the spare one under the lock, so addEvent can keep queuing while
    * this method paints. It then paints each non-null sink outside the lock and asks for a repaint
    * of the union of the painted bounds.
    */
   public final void flushQueue() {
      int pending;
      synchronized(lock) {
         if (this.queueSize == 0) {
            return;
         }

         pending = this.queueSize;
         EventSink[] swap = this.queue;
         this.queue = this.spareQueue;
         this.spareQueue = swap;
         this.queueSize = 0;
      }

      if (pending > 0) {
         Widget2 surface = this.graphics;
         // Points the shared surface at a fresh buffer from createBuffer before any painting.
         surface.setTarget(this.createBuffer());
         int width = this.getWidth();
         int height = this.getHeight();
         // Bounds start inverted (left = width, right = 0) so that the first widget's edges
         // replace them; slots nulled by removeEvent are skipped and leave the bounds unchanged.
         int left = width;
         int top = height;
         int right = 0;
         int bottom = 0;

         for(int index = 0; index < pending; ++index) {
            EventSink sink;
            if ((sink = this.spareQueue[index]) != null) {
               // Clears the slot so the spare array holds no reference once it is swapped back in.
               this.spareQueue[index] = null;
               // Undoes any translation and clip left by the previous sink.
               surface.translate(-surface.getOffsetX(), -surface.getOffsetY());
               surface.setClip(0, 0, width, height);
               if (sink instanceof Widget) {
                  Widget widget = (Widget)sink;
                  Bounds bounds;
                  // A widget with a dirty region is clipped to it, and the region is then
                  // consumed; a widget without one paints under the full-screen clip.
                  if ((bounds = widget.getDirtyRegion()) != null) {
                     surface.setClip(bounds.getX(), bounds.getY(), bounds.getSize().getX(), bounds.getSize().getY());
                     widget.setDirtyRegion(null);
                  }

                  widget.paintWidget(surface, true);
                  // Screen position of the widget, absolute position plus offset, which widens the
                  // repaint bounds.
                  int widgetX = widget.getAbsoluteX() + widget.getOffsetX();
                  left = Math.min(widgetX, left);
                  right = Math.max(widgetX + widget.getWidth(), right);
                  int widgetY = widget.getAbsoluteY() + widget.getOffsetY();
                  top = Math.min(widgetY, top);
                  bottom = Math.max(widgetY + widget.getHeight(), bottom);
               } else {
                  // anything other than a widget dirties the whole screen
                  right = width;
                  bottom = height;
                  left = 0;
                  top = 0;
                  sink.paintAnimation(surface);
               }
            }
         }

         // While paused, onRepaint is used instead of a region repaint.
         if (paused) {
            this.onRepaint();
         } else {
            this.repaintRegion(left, top, right - left, bottom - top);
         }
      } else if (paused) {
         this.onRepaint();
      }

   }

   public abstract void repaintRegion(int x, int y, int width, int height);

   public abstract void onRepaint();

   public final void setGraphics(Widget2 value) {
      this.graphics = value;
   }

   public static void setLock(Object value) {
      lock = value;
   }

   public static Object getLock() {
      return lock;
   }

   /**
    * Reorders text for display when it holds at least one right-to-left character. Each
    * left-to-right run is first reversed in place, and then the whole array is reversed. E.g. with
    * R1 and R2 right-to-left, [R1, R2, ' ', a, b] becomes [R1, R2, ' ', b, a] and then [a, b, ' ',
    * R2, R1]. Text shorter than two characters, text without such characters, and any call before
    * markInitialized return the input as is.
    */
   public static String reverseRtl(String text) {
      if (initialized && text.length() >= 2) {
         char[] chars = text.toCharArray();
         int length = text.length();
         boolean hasRtl = false;

         for(int index = 0; index < length; ++index) {
            if (isRtlChar(chars[index])) {
               hasRtl = true;
               break;
            }
         }

         if (hasRtl) {
            int end;
            // reverse each left-to-right run so it reads correctly after the whole text is reversed
            for(int position = 0; position < length; position = end) {
               // Finds the start of the next run: the first character from position on that is
               // neither right-to-left nor whitespace.
               int start = -1;

               for(int index = position; start < 0 && index < length; ++index) {
                  char ch = chars[index];
                  if (!initialized || !isRtlChar(ch) && !isWhitespace(ch)) {
                     start = index;
                  }
               }

               if (start < 0) {
                  break;
               }

               // The run ends before the next right-to-left character or bracket, or at the end of
               // the text.
               end = length;

               for(int index = start + 1; index < length; ++index) {
                  if (isRtlChar(chars[index]) || isBracket(chars[index])) {
                     end = index;
                     break;
                  }
               }

               // Moves end back past trailing whitespace so that spaces between runs stay outside
               // the reversed span.
               for(int index = end - 1; index >= start; --index) {
                  char ch = chars[index];
                  if (!isRtlChar(ch) && !isBracket(ch) && !isWhitespace(ch)) {
                     end = index + 1;
                     break;
                  }
               }

               // Reverses chars from start up to but not including end; end is always past start,
               // so position always advances.
               for(int low = start, high = end - 1; low < high; --high) {
                  char swap = chars[low];
                  chars[low] = chars[high];
                  chars[high] = swap;
                  ++low;
               }
            }
         }

         if (hasRtl) {
            int low = 0;

            for(int high = length - 1; low <= high; --high) {
               char swap = chars[low];
               chars[low] = chars[high];
               chars[high] = swap;
               ++low;
            }
         }

         return new String(chars);
      } else {
         return text;
      }
   }

   private static boolean isWhitespace(char ch) {
      return ch == ' ' || ch == '\n' || ch == '\t' || ch == '\n' || ch == '\r';
   }

   /**
    * Linear check of the character against each inclusive range in rtlRanges.
    */
   public static boolean isRtlChar(char ch) {
      for(int index = 0; index < rtlRanges.length; ++index) {
         if (ch >= rtlRanges[index][0] && ch <= rtlRanges[index][1]) {
            return true;
         }
      }

      return false;
   }

   /**
    * Decides direction from the first non-digit character of the trimmed text, e.g. "123abc"
    * checks 'a'; null, blank or all-digit text gives the rtl default.
    */
   public final boolean startsWithRtl(String text) {
      boolean fallback = this.rtl;
      String trimmed;
      if (text == null || (trimmed = text.trim()).length() == 0) {
         return fallback;
      } else {
         int firstNonDigit = -1;
         int length = trimmed.length();

         for(int index = 0; index < length; ++index) {
            if (!Character.isDigit(trimmed.charAt(index))) {
               firstNonDigit = index;
               break;
            }
         }

         return firstNonDigit == -1 ? fallback : isRtlChar(trimmed.charAt(firstNonDigit));
      }
   }

   private static boolean isBracket(char ch) {
      return ch == ')' || ch == ']' || ch == '}' || ch == '(' || ch == '[' || ch == '{';
   }

   public static InputStream openResource(Class owner, String name) {
      return owner.getResourceAsStream(name);
   }

   /**
    * Nulls the first matching slot instead of compacting the array, so queueSize is unchanged and
    * flushQueue skips the null. Only one occurrence is cleared, which is enough because addEvent
    * refuses duplicates.
    */
   public final void removeEvent(EventSink sink) {
      synchronized(lock) {
         for(int index = 0; index < this.queueSize; ++index) {
            if (this.queue[index] == sink) {
               this.queue[index] = null;
               return;
            }
         }

      }
   }

   /**
    * Queues a sink at most once: a reference already queued is ignored, and when all 50 slots are
    * used the event is dropped without notice. After a successful add, one waiter on the lock is
    * notified.
    */
   public final void addEvent(EventSink sink) {
      synchronized(lock) {
         for(int index = 0; index < this.queueSize; ++index) {
            if (this.queue[index] == sink) {
               return;
            }
         }

         if (this.queueSize >= this.queue.length) {
            return;
         }

         this.queue[this.queueSize] = sink;
         ++this.queueSize;
         lock.notify();
      }

   }

   public void onClose(Object source) {
   }

   public void onResume() {
   }

   public void onPause() {
   }

   public void cancelTimer() {
      if (this.timer != null) {
         this.timer.cancel();
      }

   }

   /**
    * Default implementation ignores the key and returns the fallback.
    */
   public String translate(String key, String fallback) {
      return fallback;
   }

   public abstract void getRGB(Object image, int[] pixels, int offset, int x, int y, int width, int height);

   public abstract int getPixelCount(Object image);

   public abstract Object decodeImage(byte[] data, int length);

   public int getClipY(Object target) {
      return 0;
   }

   public abstract Object loadImage(String name);

   public abstract int getImageWidth(Object image);

   public abstract int getImageHeight(Object image);

   public abstract Object getSubImage(Object image, int x, int y);

   /**
    * Rounds to the nearer integer, taking the floor on ties; e.g. 2.5 gives 2 and 2.6 gives 3.
    */
   private static int roundToInt(double value) {
      double floor = Math.floor(value);
      double ceil;
      return (ceil = Math.ceil(value)) - value < value - floor ? (int)ceil : (int)floor;
   }

   /**
    * Rotates by inverse mapping: for each destination pixel it rotates the offset from the centre
    * by -degrees and copies the nearest source pixel, so every destination pixel is visited once
    * and none are left as gaps. The result keeps the original width and height, so corners that
    * map outside the source stay 0, and source parts rotated beyond the frame are lost.
    */
   public final Object rotateImage(Object image, int degrees) {
      int width = this.getImageWidth(image);
      int height = this.getImageHeight(image);
      int[] source = new int[width * height];
      int[] rotated = new int[source.length];
      this.getRGB(image, source, 0, 0, 0, width, height);
      int centerX = width / 2;
      int centerY = height / 2;
      double radians = Math.toRadians((double)(-degrees));
      double cos = Math.cos(radians);
      double sin = Math.sin(radians);

      for(int x = 0; x < width; ++x) {
         for(int y = 0; y < height; ++y) {
            int sourceX = roundToInt(cos * (double)(x - centerX) - sin * (double)(y - centerY) + (double)centerX);
            int sourceY = roundToInt(sin * (double)(x - centerX) + cos * (double)(y - centerY) + (double)centerY);
            if (sourceX >= 0 && sourceY >= 0 && sourceX < width && sourceY < height) {
               int sourceIndex = sourceX + sourceY * width;
               if (sourceIndex >= 0 && sourceIndex < rotated.length) {
                  rotated[x + y * width] = source[sourceIndex];
               }
            }
         }
      }

      return this.createImage(rotated, width, height);
   }

   public abstract void drawRGB(Object target, int[] pixels, int offset, int x, int y, int width, int height, boolean processAlpha);

   public abstract int[] getSoftkeyCode(int index);

   public abstract int getSoftkeyCount();

   public abstract int getClearKeyCode();

   public abstract Object loadImageStream(InputStream stream);

   public abstract Object createBlankImage(int width, int height, int color);

   public abstract Object createBuffer();

   public abstract Object getImageGraphics(Object image);

   public abstract int measureChars(Object font, char[] chars, int offset, int length);

   public abstract int measureString(Object font, String text);

   public abstract int measureChar(Object font, char ch);

   public abstract int getCharWidth(int ch);

   public int getOffsetX(Object target) {
      return 0;
   }

   public int getOffsetY(Object target) {
      return 0;
   }

   public final void setCurrentForm(Container value) {
      this.currentForm = value;
   }

   public final Container getCurrentForm() {
      return this.currentForm;
   }

   public static boolean isInitialized() {
      return initialized;
   }

   public static void markInitialized() {
      initialized = true;
   }

   public abstract Object createFont(int face, int style, int size);

   /**
    * These key hooks, and the size and visibility hooks below, are static and forward straight to
    * Platform.getInstance(), so they act on whatever instance that returns and not on this canvas.
    */
   protected static void keyPressed(int keyCode) {
      Platform.getInstance().keyPressed(keyCode);
   }

   protected static void keyReleased(int keyCode) {
      Platform.getInstance().keyReleased(keyCode);
   }

   protected static void keyRepeated(int keyCode) {
      Platform.getInstance().keyRepeated(keyCode);
   }

   public final void setRtl(boolean value) {
      this.rtl = value;
   }

   /**
    * Passes through the drag threshold, so a drag reaches Platform only once the gesture has moved
    * far enough or lasted more than seven samples.
    */
   protected final void pointerDragged(int x, int y) {
      this.xBuf[0] = x;
      this.yBuf[0] = y;
      this.dispatchPointer(this.xBuf, this.yBuf);
   }

   /**
    * Records the press position for pointerReleased; dragCount is not reset here but on release.
    */
   protected final void pointerPressed(int x, int y) {
      this.xBuf[0] = x;
      this.yBuf[0] = y;
      int[] xs = this.xBuf;
      int[] ys = this.yBuf;
      this.lastX = xs[0];
      this.lastY = ys[0];
      Platform.getInstance().pointerPressed(xs, ys);
   }

   protected final void pointerReleased(int x, int y) {
      int[] xs = new int[]{x};
      int[] ys = new int[]{y};
      // When no drag sample has arrived and the release differs from the press on both axes, the
      // press point is fed in as the anchor. If the release alone passes the threshold, a drag at
      // the press point and one at the release point are sent before the release.
      if (this.dragCount == 0 && xs[0] != this.lastX && ys[0] != this.lastY) {
         this.checkDragThreshold(this.lastX, this.lastY);
         if (this.checkDrag(xs, ys)) {
            this.pointerDragged(this.lastX, this.lastY);
            this.dispatchPointer(xs, ys);
         }
      }

      this.dragCount = 0;
      Platform.getInstance().pointerReleased(xs, ys);
   }

   private void dispatchPointer(int[] xs, int[] ys) {
      if (this.checkDrag(xs, ys)) {
         Platform.getInstance().pointerDragged(xs, ys);
      }

   }

   private boolean checkDrag(int[] xs, int[] ys) {
      return this.checkDragThreshold(xs[0], ys[0]);
   }

   /**
    * The first call of a gesture only records the anchor and returns false. Later calls count
    * samples and return true once more than seven have been seen, or once the point lies at least
    * dragThreshold percent of the screen width or height from the anchor. Passing the distance
    * test sets the count to 8, so every later call returns true at once. E.g. width 240 and
    * threshold 3 give 7.2, so a move of 8 pixels counts.
    */
   private boolean checkDragThreshold(int x, int y) {
      if (this.dragCount == 0) {
         this.pressX = x;
         this.pressY = y;
         ++this.dragCount;
         return false;
      } else {
         ++this.dragCount;
         if (this.dragCount > 7) {
            return true;
         } else if (this.getWidth() / 100.0F * this.dragThreshold <= (float)Math.abs(this.pressX - x)) {
            this.dragCount = 8;
            return true;
         } else if (this.getHeight() / 100.0F * this.dragThreshold <= (float)Math.abs(this.pressY - y)) {
            this.dragCount = 8;
            return true;
         } else {
            return false;
         }
      }
   }

   /**
    * Maps the displayable's area to a class in steps of 10 from 0 to 60; e.g. 240 x 320 = 76800
    * falls in the third band and gives 20. This object must also be a DisplayHost, or the cast
    * throws ClassCastException.
    */
   public final int getSizeClass() {
      Displayable displayable = ((DisplayHost)this).getDisplayable();
      int area = displayable.getWidth() * displayable.getHeight();
      if (area <= 20480) {
         return 0;
      } else if (area <= 38720) {
         return 10;
      } else if (area <= 153600) {
         return 20;
      } else if (area <= 230400) {
         return 30;
      } else if (area <= 409920) {
         return 40;
      } else if (area <= 1036800) {
         return 50;
      } else {
         return 60;
      }
   }

   /**
    * True for class 30 and above; smaller screens return fallbackVisible, which defaults to true.
    */
   public final boolean isLargeScreen() {
      return this.getSizeClass() > 20 ? true : this.fallbackVisible;
   }

   protected static void sizeChanged(int width, int height) {
      Platform.getInstance().sizeChanged(width, height);
   }

   protected static void showNotify() {
      Platform.getInstance().showNotify();
   }

   protected static void hideNotify() {
      Platform.getInstance().hideNotify();
   }

   /**
    * Draws nested fills from the outer ellipse inwards, each 2 pixels smaller in both dimensions
    * and offset by 1 so they stay centred. The colour is interpolated by the remaining height, so
    * the outermost fill uses endColor and inner fills move toward startColor. It stops when width
    * or height reaches zero and then restores the caller's colour.
    */
   public final void fillRadialGradient(Object target, int startColor, int endColor, int x, int y, int width, int height) {
      int startRed = startColor >> 16 & 255;
      int startGreen = startColor >> 8 & 255;
      int startBlue = startColor & 255;
      int endRed = endColor >> 16 & 255;
      int endGreen = endColor >> 8 & 255;
      int endBlue = endColor & 255;
      int savedColor = this.getColor(target);
      int steps = height;

      for(int currentWidth = width; currentWidth > 0 && height > 0; height -= 2) {
         this.setGradientColor(target, startRed, startGreen, startBlue, endRed, endGreen, endBlue, steps, height);
         this.fillCircle(target, x, y, currentWidth, height);
         ++x;
         ++y;
         currentWidth -= 2;
      }

      this.setColor(target, savedColor);
   }

   private void setGradientColor(Object target, int startRed, int startGreen, int startBlue, int endRed, int endGreen, int endBlue, int steps, int step) {
      // Each channel is interpolated separately and shifted back into its own byte of the RGB
      // value.
      int red = interpolate(startRed, endRed, steps, step) << 16 & 16711680;
      int green = interpolate(startGreen, endGreen, steps, step) << 8 & '\uff00';
      int blue = interpolate(startBlue, endBlue, steps, step) & 255;
      this.setColor(target, red | green | blue);
   }

   /**
    * Moves from start toward end by the fraction step/steps, truncated; e.g. start 0, end 255,
    * steps 4 and step 1 give (int)(255 * 0.25) = 63.
    */
   private static int interpolate(int start, int end, int steps, int step) {
      if (start == end) {
         return start;
      } else {
         int delta = (int)((float)Math.abs(start - end) * ((float)step / (float)steps));
         return start > end ? start - delta : start + delta;
      }
   }

   /**
    * With caching on, reuses a stored gradient image whose key matches colours, position and
    * direction and whose size matches, and draws it at x, y. Otherwise it renders into a new blank
    * image, draws that and stores it. Entries whose reference has been cleared are removed during
    * the scan, and after each removal the scan restarts with a fresh enumeration.
    */
   public final void fillLinearGradient(Object target, int startColor, int endColor, int x, int y, int width, int height, boolean horizontal) {
      if (this.usesCache()) {
         Object cached = null;
         Hashtable cache = this.imageCache;
         if (cache != null) {
            Enumeration keys = cache.keys();

            Object entry;
            while(keys.hasMoreElements()) {
               // key layout: start color, end color, x, y, direction flag, three reserved zeros
               int[] key = (int[])keys.nextElement();
               if ((entry = cache.get(key)) == null) {
                  cache.remove(key);
                  keys = cache.keys();
               } else if ((entry = this.unwrapRef(entry)) == null) {
                  cache.remove(key);
                  keys = cache.keys();
               } else if (key[0] == startColor && key[1] == endColor && key[2] == x && key[3] == y && key[5] == 0 && key[6] == 0 && key[7] == 0 && this.getImageWidth(entry) == width && this.getImageHeight(entry) == height && (horizontal && key[4] == 1 || !horizontal && key[4] == 0)) {
                  cached = entry;
                  break;
               }
            }
         }

         if (cached != null) {
            this.drawImage(target, cached, x, y);
         } else {
            cached = this.createBlankImage(width, height, -1);
            // The gradient is rendered at 0, 0 inside the image, and the image is then drawn at x,
            // y.
            this.fillLinearGradientUncached(this.getImageGraphics(cached), startColor, endColor, 0, 0, width, height, horizontal);
            this.drawImage(target, cached, x, y);
            if (this.imageCache == null) {
               this.imageCache = new Hashtable();
            }

            this.imageCache.put(horizontal ? new int[]{startColor, endColor, x, y, 1, 0, 0, 0} : new int[]{startColor, endColor, x, y, 0, 0, 0, 0}, this.wrapRef(cached));
         }
      } else {
         this.fillLinearGradientUncached(target, startColor, endColor, x, y, width, height, horizontal);
      }

   }

   /**
    * Draws one line per column (horizontal) or per row, coloured by its index, so the first line
    * is startColor and the last stops one step short of endColor; it then restores the caller's
    * colour.
    */
   private void fillLinearGradientUncached(Object target, int startColor, int endColor, int x, int y, int width, int height, boolean horizontal) {
      int startRed = startColor >> 16 & 255;
      int startGreen = startColor >> 8 & 255;
      int startBlue = startColor & 255;
      int endRed = endColor >> 16 & 255;
      int endGreen = endColor >> 8 & 255;
      int endBlue = endColor & 255;
      int savedColor = this.getColor(target);
      int step;
      if (horizontal) {
         for(step = 0; step < width; ++step) {
            this.setGradientColor(target, startRed, startGreen, startBlue, endRed, endGreen, endBlue, width, step);
            this.drawLine(target, step + x, y, step + x, y + height);
         }
      } else {
         for(step = 0; step < height; ++step) {
            this.setGradientColor(target, startRed, startGreen, startBlue, endRed, endGreen, endBlue, height, step);
            this.drawLine(target, x, y + step, x + width, y + step);
         }
      }

      this.setColor(target, savedColor);
   }

   public boolean needsRepaint() {
      return false;
   }

   protected boolean usesCache() {
      return true;
   }

   /**
    * Creates the timer lazily on the first call and returns the same one afterwards.
    */
   public final Timer getTimer() {
      if (this.timer == null) {
         this.timer = new Timer();
      }

      return this.timer;
   }

   public final Object wrapRef(Object value) {
      return this.useStrongRefs ? new ValueHolder(value) : new WeakReference(value);
   }

   /**
    * Returns the stored value, or null when ref is null or a weak reference has been cleared; ref
    * must come from wrapRef under the same useStrongRefs setting, or the cast fails.
    */
   public final Object unwrapRef(Object ref) {
      if (this.useStrongRefs) {
         ValueHolder holder;
         if ((holder = (ValueHolder)ref) != null) {
            return holder.value;
         }
      } else {
         Reference weak;
         if ((weak = (WeakReference)ref) != null) {
            return weak.get();
         }
      }

      return null;
   }

   /**
    * True only when every pixel's top byte is all ones, which is full alpha in ARGB; an empty
    * pixel array gives true.
    */
   public static boolean isOpaque(Image2 image) {
      int[] pixels = image.getPixels();

      for(int index = 0; index < pixels.length; ++index) {
         if ((pixels[index] & -16777216) != -16777216) {
            return false;
         }
      }

      return true;
   }

   static {
      // unsetValue is assigned in its declaration, which runs before this block in textual order,
      // so defaultValue receives -1.
      defaultValue = unsetValue;
      rtlRanges = new int[][]{{1424, 1535}, {1536, 1791}, {1792, 1871}, {1872, 1919}, {1920, 1983}, {1984, 2047}, {2048, 2111}, {2112, 2143}, {2208, 2303}};
   }
}
