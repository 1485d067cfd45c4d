// Part of the platform server stand-in (see PlatformServer): the media gateway's streams, which the RTSP stand-in fetches
// (rtsp://mag:port/<path> as http://mag:port/<path>). A stream is computed from the request: the stream header
// ("PSTANDIN" and the start time in ms, 0 for live, as the player stand-in reads it), then frames of the camera (each its
// time in ms, its number, then bytes drawn from the camera and that time).
// Live: realplay://<SysCode>:MAIN|SUB:TCP?... and ncg://<GbSysCode>:MAIN|SUB?... give one second (the client repeats it).
// Playback: vod://<SysCode>?token=&begin=&end= (the play URL of queryVrmRecording), the bare gateway root with
// ?token=&begin=&end= (a cascaded camera: its NCG reply has no play URL) and ncg_playback://<camera>:<begin>:<end>:1?...
// give one frame per second of begin..end (at most 600, spread over the span); times are UTC yyyyMMdd'T'HHmmss'Z'.
package platformserver;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

final class Stream {
    private static final int FRAME = 1024, LIVE_FRAMES = 25, LIVE_MS = 40, MAX_FRAMES = 600;
    private static final String[] CODES = {"SysCode", "GbSysCode", "IndexCode", "ID"};

    /** The reply for a stream path of the media gateway, or null when the path is no stream. */
    static Api.Reply reply(String path, Map<String, String> q, List<Map<String, Object>> cameras) {
        int sep = path.indexOf("://");
        String kind = sep < 0 ? "" : path.substring(0, sep);
        boolean live = kind.equals("realplay") || kind.equals("ncg");
        if (!live && !kind.equals("ncg_playback") && !kind.equals("vod") && !(path.isEmpty() && q.containsKey("begin")))
            return null;
        String[] f = sep < 0 ? new String[]{""} : path.substring(sep + 3).split(":");
        Map<String, Object> cam = null;
        for (Map<String, Object> c : cameras)
            for (String k : CODES) if (cam == null && f[0].equals(String.valueOf(c.get(k)))) cam = c;
        if (cam == null && !path.isEmpty()) return fail(404, "no such camera: " + f[0]);
        String seed = cam == null ? "cascade" : String.valueOf(cam.get("SysCode"));
        if (live) return stream(0, seed, System.currentTimeMillis(), LIVE_MS, LIVE_FRAMES);
        if (cam != null && String.valueOf(cam.getOrDefault("RecordPos", "")).isEmpty()) return fail(404, "no recording");
        boolean ncg = kind.equals("ncg_playback");
        long begin = time(ncg && f.length > 1 ? f[1] : q.get("begin")), end = time(ncg && f.length > 2 ? f[2] : q.get("end"));
        if (begin < 0 || end <= begin) return fail(400, "bad begin/end");
        int n = (int) Math.max(1, Math.min(MAX_FRAMES, (end - begin) / 1000));
        return stream(begin, seed, begin, (end - begin) / n, n);
    }

    private static Api.Reply stream(long start, String seed, long first, long step, int frames) {
        ByteBuffer b = ByteBuffer.allocate(16 + frames * FRAME).put("PSTANDIN".getBytes(StandardCharsets.US_ASCII)).putLong(start);
        byte[] fill = new byte[FRAME - 12];
        for (int k = 0; k < frames; k++) {
            long t = first + k * step;
            new Random(seed.hashCode() * 31L + t / 1000).nextBytes(fill);
            b.putLong(t).putInt(k).put(fill);
        }
        return new Api.Reply(200, "application/octet-stream", b.array());
    }

    private static Api.Reply fail(int code, String text) {
        return new Api.Reply(code, "text/plain;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    /** Epoch ms of a UTC yyyyMMdd'T'HHmmss'Z' time; -1 when missing or unreadable. */
    private static long time(String t) {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return f.parse(t).getTime();
        } catch (Exception e) {
            return -1;
        }
    }
}
