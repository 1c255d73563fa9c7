// Stand-in for the media host the content's video assets point at (/media/...): every media path answers
// the same clip, made at start-up: 10 s of silence as a WAV file (8 kHz, mono, G.711 mu-law). The assets
// keep their .mp4 names; the player tells the format from the Content-Type and the bytes. Byte ranges
// ("Range: bytes=N-") are answered, so a player can seek.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

final class MediaApi implements HttpHandler {
    static final int RATE = 8000, SECONDS = 10;
    private final byte[] clip = wav();

    private static byte[] wav() {
        int size = RATE * SECONDS;
        ByteBuffer b = ByteBuffer.allocate(46 + size).order(ByteOrder.LITTLE_ENDIAN);
        b.put(ascii("RIFF")).putInt(38 + size).put(ascii("WAVEfmt ")).putInt(18).putShort((short) 7).putShort((short) 1)
                .putInt(RATE).putInt(RATE).putShort((short) 1).putShort((short) 8).putShort((short) 0).put(ascii("data")).putInt(size);
        while (b.hasRemaining()) b.put((byte) 0xFF);
        return b.array();
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = range != null && range.startsWith("bytes=") ? Integer.parseInt(range.substring(6, range.indexOf('-'))) : 0;
        ex.getResponseHeaders().set("Content-Type", "audio/wav");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (from > 0) ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (clip.length - 1) + "/" + clip.length);
        ex.sendResponseHeaders(from > 0 ? 206 : 200, clip.length - from);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(clip, from, clip.length - from);
        }
    }
}
