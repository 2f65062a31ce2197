package CydaZo;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * A node of AMQP 1.0 data: a format code with its value bytes, or a list (0xc0) or map (0xc1) of
 * fields; it may be described. encode gives its AMQP encoding.
 */
class TlvNode {
   private int formatCode = 0x40;
   private byte[] value = new byte[0];
   private TlvNode descriptor;
   private final ArrayList<TlvNode> fields = new ArrayList<>();

   public void setDescriptor(TlvNode descriptor) {
      this.descriptor = descriptor;
   }

   public void setFormatCode(int formatCode) {
      this.formatCode = formatCode;
   }

   /** Slots skipped over are filled with null. */
   public void setField(TlvNode field, int index) {
      while (fields.size() <= index) {
         fields.add(createNull());
      }
      fields.set(index, field);
   }

   private static TlvNode create(int formatCode, byte[] value) {
      TlvNode node = new TlvNode();
      node.formatCode = formatCode;
      node.value = value;
      return node;
   }

   public static TlvNode createNull() {
      return create(0x40, new byte[0]);
   }

   // smallulong (0x53) when the value fits one byte, else ulong (0x80)
   public static TlvNode createULong(long value) {
      return value >= 0 && value < 256 ? create(0x53, new byte[] { (byte) value }) : create(0x80, ByteBuffer.allocate(8).putLong(value).array());
   }

   // smalllong (0x55) when the value fits one byte, else long (0x81)
   public static TlvNode createLong(long value) {
      return value == (byte) value ? create(0x55, new byte[] { (byte) value }) : create(0x81, ByteBuffer.allocate(8).putLong(value).array());
   }

   public static TlvNode createString(String text) {
      return create(0xa1, text.getBytes(StandardCharsets.UTF_8));
   }

   public static TlvNode createSymbol(String text) {
      return create(0xa3, text.getBytes(StandardCharsets.US_ASCII));
   }

   public byte[] encode() {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      if (descriptor != null) {
         out.write(0x00);
         out.writeBytes(descriptor.encode());
      }
      byte[] body = value;
      int count = -1;
      if ((formatCode & 0xf0) == 0xc0) {
         ByteArrayOutputStream items = new ByteArrayOutputStream();
         for (TlvNode field : fields) {
            items.writeBytes(field.encode());
         }
         body = items.toByteArray();
         count = fields.size();
      }
      if ((formatCode & 0xf0) == 0xa0 || count >= 0) {
         // Size (and count) in one byte when they fit, else in four under the code + 0x10
         // (str32, sym32, list32, map32). A compound's size counts its count field.
         int countWidth = count >= 0 ? 1 : 0;
         if (body.length + countWidth <= 255 && count <= 255) {
            out.write(formatCode);
            out.write(body.length + countWidth);
            if (count >= 0) out.write(count);
         } else {
            out.write(formatCode + 0x10);
            out.writeBytes(ByteBuffer.allocate(4).putInt(body.length + 4 * countWidth).array());
            if (count >= 0) out.writeBytes(ByteBuffer.allocate(4).putInt(count).array());
         }
      } else {
         out.write(formatCode);
      }
      out.writeBytes(body);
      return out.toByteArray();
   }
}
