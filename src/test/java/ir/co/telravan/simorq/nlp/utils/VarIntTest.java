package ir.co.telravan.simorq.nlp.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.time.Duration;

import org.junit.jupiter.api.Test;

/** VarInt reads back what it writes, and a stream that ends inside a value is an end of file. */
class VarIntTest {

    @Test
    void readsWrittenValuesAndStopsAtEndOfStream() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        VarInt.writeVarInt(300, out);
        byte[] bytes = out.toByteArray();
        assertEquals(300, VarInt.readVarInt(new ByteArrayInputStream(bytes)));
        Cursor cursor = new Cursor(0);
        assertEquals(300, VarInt.readVarInt(cursor, new ByteArrayInputStream(bytes)));
        assertEquals(2, cursor.offset);

        // only the first of the two bytes, then an empty stream
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> {
            assertThrows(EOFException.class, () -> VarInt.readVarInt(new ByteArrayInputStream(bytes, 0, 1)));
            assertThrows(EOFException.class, () -> VarInt.readVarInt(new Cursor(0), new ByteArrayInputStream(bytes, 0, 1)));
            assertThrows(EOFException.class, () -> VarInt.readVarInt(new ByteArrayInputStream(new byte[0])));
        });
    }
}
