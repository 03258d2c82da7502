/*
 * Holds string key/value pairs and serializes them as a length-prefixed block of UTF-8 text, with
 * one key=value line per entry. Newlines inside values are written as a backslash followed by n.
 * save and load are counterparts: save writes the byte count as an int followed by the bytes, and
 * load reads that layout and hands the bytes to setContent for parsing.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;

public class PropertyMap extends PropertyBase {
   public Hashtable entries;

   public PropertyMap() {
      this.entries = new Hashtable();
   }

   /**
    * Entries follow Hashtable enumeration order, and every key and value must be a String.
    */
   public final void save(DataOutputStream out) throws IOException {
      String newline = String.valueOf('\n');
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      Enumeration keys = this.entries.keys();

      while(keys.hasMoreElements()) {
         String key = (String)keys.nextElement();
         buffer.write(key.getBytes("UTF-8"));
         buffer.write('=');
         String[] lines = MessageFormatter.splitToArray((String)this.entries.get(key), newline);

         for(int index = 0; index < lines.length - 1; ++index) {
            buffer.write(lines[index].getBytes("UTF-8"));
            buffer.write("\\n".getBytes("UTF-8"));
         }

         buffer.write(lines[lines.length - 1].getBytes("UTF-8"));
         buffer.write('\n');
      }

      byte[] data = buffer.toByteArray();
      out.writeInt(data.length);
      out.write(data);
   }

   public final void load(int version, DataInputStream in) throws IOException {
      this.version = version;
      byte[] data = new byte[in.readInt()];
      in.readFully(data);
      this.setContent(data);
   }

   /**
    * Parses line by line: CR and LF characters between lines are skipped, each line is split at
    * the first '=' and a trailing CR is dropped. E.g. "name=Bob\r\n" gives separator 4 and lineEnd
    * 8 after the CR check, so the value is "Bob". Parsing stops when no '=' remains or one sits at
    * offset 0.
    */
   public final void setContent(byte[] data) throws UnsupportedEncodingException {
      String text = new String(data, "UTF-8");
      int position = 0;

      while(position < text.length()) {
         char ch;
         if ((ch = text.charAt(position)) != '\r' && ch != '\n') {
            int separator;
            if ((separator = text.indexOf('=', position)) <= 0) {
               return;
            }

            String key = text.substring(position, separator);
            int lineEnd;
            // A last line without a newline takes the rest of the text as its value.
            if ((lineEnd = text.indexOf('\n', separator)) <= separator) {
               this.entries.put(key, MessageFormatter.unescapeNewlines(text.substring(separator + 1)));
               return;
            }

            if (text.charAt(lineEnd - 1) == '\r') {
               --lineEnd;
            }

            this.entries.put(key, MessageFormatter.unescapeNewlines(text.substring(separator + 1, lineEnd)));
            position = lineEnd + 1;
         } else {
            ++position;
         }

         if (position >= text.length()) {
            return;
         }
      }
   }

   public final boolean isEmpty() {
      return this.entries.isEmpty();
   }
}
