/*
* RecordServer - stand-in for the record server that hermes.SERVER names.
*
* It answers the CGI programs under cgi-bin/hermes/ that the applet calls, from the sample
* records under stubs/data/ and the help pages under stubs/help/, and serves the launch file
* stubs/hermes.jnlp and target/hermes.jar to the applet host. Run it from the project root:
*
*     java stubs/RecordServer.java PORT        (port 0 takes a free port)
*
* A database is a folder of stubs/data/ holding DESCRIPTION (its description) and ANNOTATORS
* (a line "name description" an annotator). A record R is R.hea (a line "R channels Hz", then
* a channel name a line), R.dat (16-bit little-endian samples, channels interleaved) and, for
* each annotator A, R.A (a line "sample symbol" an annotation). Lines that start with '#' are
* comments.
*/
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class RecordServer {

    static final File DATA = new File("stubs/data");
    static final File HELP = new File("stubs/help");

    public static void main(String[] args) throws IOException {
        ServerSocket socket = open(Integer.parseInt(args[0]));
        System.out.println("RecordServer: serving on http://127.0.0.1:" + socket.getLocalPort() + "/");
        serve(socket);
    }

    /** Starts the server on a free port of 127.0.0.1 in a background thread; returns the port. */
    public static int start() throws IOException {
        final ServerSocket socket = open(0);
        Thread t = new Thread(new Runnable() {
            public void run() {
                serve(socket);
            }
        });
        t.setDaemon(true);
        t.start();
        return socket.getLocalPort();
    }

    static ServerSocket open(int port) throws IOException {
        return new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    }

    static void serve(ServerSocket socket) {
        while (true) {
            try {
                final Socket s = socket.accept();
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        handle(s);
                    }
                });
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                System.out.println("RecordServer: " + e);
                return;
            }
        }
    }

    /** Status line, content type and body of one answer. */
    static class Reply {
        int status = 200;
        String type = "text/plain";
        byte[] body = new byte[0];
        long modified = 0;

        Reply(int status, String text) {
            this.status = status;
            this.body = text.getBytes(StandardCharsets.UTF_8);
        }
    }

    static void handle(Socket s) {
        try {
            InputStream in = s.getInputStream();
            // The applet sends query values raw, so the request line is taken as it comes: the
            // method up to the first space, the version after the last one, the target between.
            String line = readLine(in);
            if (line == null || line.indexOf(' ') < 0) {
                s.close();
                return;
            }
            int length = 0;
            String header;
            while ((header = readLine(in)) != null && header.length() > 0) {
                if (header.toLowerCase(Locale.ROOT).startsWith("content-length:")) {
                    length = Integer.parseInt(header.substring(15).trim());
                }
            }
            for (int i = 0; i < length && in.read() != -1; i++) {
                // the request body (the Email To: "done") is read and dropped
            }
            String method = line.substring(0, line.indexOf(' '));
            String target = line.substring(line.indexOf(' ') + 1);
            if (target.lastIndexOf(' ') >= 0) {
                target = target.substring(0, target.lastIndexOf(' '));
            }
            Reply reply;
            try {
                reply = answer(target);
            } catch (RuntimeException e) {
                reply = new Reply(400, "bad request: " + e + "\n");
            }
            StringBuilder head = new StringBuilder();
            head.append("HTTP/1.1 ").append(reply.status).append(reply.status == 200 ? " OK" : reply.status == 404 ? " Not Found" : " Bad Request").append("\r\n");
            head.append("Content-Type: ").append(reply.type).append("\r\n");
            head.append("Content-Length: ").append(reply.body.length).append("\r\n");
            if (reply.modified > 0) {
                SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
                f.setTimeZone(TimeZone.getTimeZone("GMT"));
                head.append("Last-Modified: ").append(f.format(new Date(reply.modified))).append("\r\n");
            }
            head.append("Connection: close\r\n\r\n");
            OutputStream out = s.getOutputStream();
            out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
            if (!method.equals("HEAD")) {
                out.write(reply.body);
            }
            out.flush();
            s.close();
        } catch (IOException e) {
            System.out.println("RecordServer: " + e);
        }
    }

    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                b.write(c);
            }
        }
        if (c == -1 && b.size() == 0) {
            return null;
        }
        return new String(b.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    /** Routes on the program name at the end of the path. */
    static Reply answer(String target) throws IOException {
        String path = target;
        Map<String, String> q = new HashMap<String, String>();
        if (target.indexOf('?') >= 0) {
            path = target.substring(0, target.indexOf('?'));
            for (String pair : target.substring(target.indexOf('?') + 1).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
                }
            }
        }
        String program = path.substring(path.lastIndexOf('/') + 1);
        StringBuilder out = new StringBuilder();

        if (program.equals("hermes.jnlp") || program.equals("hermes.jar")) {
            File f = program.equals("hermes.jnlp") ? new File("stubs/hermes.jnlp") : new File("target/hermes.jar");
            if (!f.isFile()) {
                return new Reply(404, "no " + f + "\n");
            }
            Reply r = new Reply(200, "");
            r.body = Files.readAllBytes(f.toPath());
            r.type = program.endsWith(".jnlp") ? "application/x-java-jnlp-file" : "application/java-archive";
            r.modified = f.lastModified();
            return r;
        }
        if (program.equals("helpfiles.cgi")) {
            File f = new File(HELP, q.get("id") + ".html");
            if (q.get("id") == null || !q.get("id").matches("[0-9]+") || !f.isFile()) {
                return new Reply(404, "no help page\n");
            }
            Reply r = new Reply(200, new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            r.type = "text/html";
            return r;
        }
        if (program.equals("makechart.cgi")) {
            // plain stand-in for the chart mailer: it says what it would send
            System.out.println("RecordServer: chart of database " + q.get("database") + ", record " + q.get("record")
                    + ", annotator " + q.get("annotator") + ", start " + q.get("tstart") + " s, width " + q.get("width")
                    + " would be mailed to " + q.get("addy"));
            return new Reply(200, "chart request taken\n");
        }
        if (program.equals("list_dbs.cgi")) {
            File[] dbs = DATA.listFiles();
            Arrays.sort(dbs);
            for (File db : dbs) {
                if (database(db.getName()) != null) {
                    out.append(lines(new File(db, "DESCRIPTION")).get(0)).append(" (").append(db.getName()).append(")\n");
                }
            }
            return new Reply(200, out.toString());
        }

        File db = database(q.get("db"));
        if (db == null) {
            return new Reply(404, "no database " + q.get("db") + "\n");
        }
        if (program.equals("list_recs.cgi")) {
            String[] names = db.list();
            Arrays.sort(names);
            for (String name : names) {
                if (name.endsWith(".hea")) {
                    out.append(name.substring(0, name.length() - 4)).append("\n");
                }
            }
            return new Reply(200, out.toString());
        }
        if (program.equals("list_annots.cgi")) {
            for (String a : lines(new File(db, "ANNOTATORS"))) {
                out.append(a.trim().replaceFirst("\\s+", "-")).append("\n");
            }
            return new Reply(200, out.toString());
        }

        Record rec = Record.read(db, q.get("rec"));
        if (rec == null) {
            return new Reply(404, "no record " + q.get("rec") + "\n");
        }
        String cmd = q.get("CMD");
        if (program.equals("get_recordinfo_wrapper.cgi")) {
            if ("NUMCHANNELS".equals(q.get("INFOTYPE"))) {
                return new Reply(200, rec.names.size() + "\n");
            }
            if ("SAMPFREQ".equals(q.get("INFOTYPE"))) {
                return new Reply(200, rec.frequency + "\n");
            }
            return new Reply(400, "unknown INFOTYPE\n");
        }
        if (program.equals("get_ecg_waveform_wrapper.cgi")) {
            long from = Long.parseLong(q.get("index"));
            long to = from + Long.parseLong(q.get("width"));
            if ("SIG".equals(cmd)) {
                for (long t = Math.max(from, 0); t < Math.min(to, rec.length); t++) {
                    for (int c = 0; c < rec.names.size(); c++) {
                        out.append(rec.samples[(int) t * rec.names.size() + c]).append("\n");
                        out.append(rec.names.get(c)).append("\n");
                    }
                }
                return new Reply(200, out.toString());
            }
            if ("ANN".equals(cmd)) {
                for (String[] a : rec.annotations(db, q.get("ANNTYPE"))) {
                    long t = Long.parseLong(a[0]);
                    if (t >= from && t < to) {
                        out.append(t).append("\n").append(a[1]).append("\n");
                    }
                }
                return new Reply(200, out.toString());
            }
            return new Reply(400, "unknown CMD\n");
        }
        if (program.equals("get_ecg_annotation_wrapper.cgi")) {
            if ("END".equals(cmd)) {
                return new Reply(200, rec.length + "\n");
            }
            if ("ANN".equals(cmd) || "ANN2".equals(cmd)) {
                long index = Long.parseLong(q.get("index"));
                String found = "none";
                for (String[] a : rec.annotations(db, q.get("ANNTYPE"))) {
                    long t = Long.parseLong(a[0]);
                    if (a[1].equals(q.get("WANTED"))) {
                        if ("ANN".equals(cmd) && t > index) {
                            found = a[0];
                            break;
                        }
                        if ("ANN2".equals(cmd) && t < index) {
                            found = a[0];
                        }
                    }
                }
                return new Reply(200, found + "\n");
            }
            return new Reply(400, "unknown CMD\n");
        }
        return new Reply(404, "no program " + program + "\n");
    }

    /** Decodes %XX escapes only; '+' stays a '+'. */
    static String decode(String value) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '%' && i + 2 < value.length() && value.substring(i + 1, i + 3).matches("[0-9A-Fa-f]{2}")) {
                b.write(Integer.parseInt(value.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                b.write(c);
            }
        }
        return new String(b.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    static File database(String name) {
        if (name == null || !name.matches("[A-Za-z0-9_.-]+") || name.startsWith(".")) {
            return null;
        }
        File db = new File(DATA, name);
        return new File(db, "DESCRIPTION").isFile() ? db : null;
    }

    /** The lines of a text file, less blank lines and '#' comments. */
    static List<String> lines(File f) throws IOException {
        List<String> out = new ArrayList<String>();
        for (String line : Files.readAllLines(f.toPath(), StandardCharsets.ISO_8859_1)) {
            if (line.trim().length() > 0 && !line.startsWith("#")) {
                out.add(line);
            }
        }
        return out;
    }

    /** One record: its channel names, sampling frequency and interleaved samples. */
    static class Record {
        String name;
        List<String> names;
        String frequency;
        short[] samples;
        int length;

        static Record read(File db, String name) throws IOException {
            if (name == null || !name.matches("[A-Za-z0-9_-]+") || !new File(db, name + ".hea").isFile()) {
                return null;
            }
            Record r = new Record();
            r.name = name;
            List<String> hea = lines(new File(db, name + ".hea"));
            String[] first = hea.get(0).trim().split("\\s+");
            r.names = new ArrayList<String>();
            for (int i = 1; i <= Integer.parseInt(first[1]); i++) {
                r.names.add(hea.get(i).trim());
            }
            r.frequency = first[2];
            ByteBuffer buf = ByteBuffer.wrap(Files.readAllBytes(new File(db, name + ".dat").toPath()));
            buf.order(ByteOrder.LITTLE_ENDIAN);
            r.samples = new short[buf.remaining() / 2];
            buf.asShortBuffer().get(r.samples);
            r.length = r.samples.length / r.names.size();
            return r;
        }

        /** Annotations of an annotator that ANNOTATORS lists, as {sample, symbol}; none else. */
        List<String[]> annotations(File db, String annotator) throws IOException {
            List<String[]> out = new ArrayList<String[]>();
            File f = null;
            for (String a : lines(new File(db, "ANNOTATORS"))) {
                if (a.trim().split("\\s+")[0].equals(annotator)) {
                    f = new File(db, name + "." + annotator);
                }
            }
            if (f == null || !f.isFile()) {
                return out;
            }
            for (String line : lines(f)) {
                out.add(line.trim().split("\\s+", 2));
            }
            return out;
        }
    }
}
