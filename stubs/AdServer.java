/*
 * Stand-in for the ad service, not the real one. It runs as a plain HTTP proxy on 127.0.0.1,
 * so a JVM started with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port> sends the game's
 * requests here. The ad request (the one with an n= parameter) gets markup whose first quoted
 * link is the click target and whose second is the banner; the banner URL gets the blank
 * stubs/banner.png; anything else gets 404.
 *
 * Run: java stubs/AdServer.java [port]   (default 8089)
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class AdServer
{
    static final String BASE = "http://www.aditute.com/openx-server/www/";
    static final String BANNER = BASE + "images/banner.png";

    public static void main(String[] args) throws Exception
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        byte[] banner = Files.readAllBytes(Paths.get("stubs", "banner.png"));
        try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress()))
        {
            System.out.println("ad service stand-in on 127.0.0.1:" + port);
            while (true)
            {
                try (Socket socket = server.accept())
                {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
                    String[] request = in.readLine().split(" ");
                    for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine())
                    {
                    }
                    String url = request[1];
                    System.out.println(request[0] + " " + url);
                    OutputStream out = socket.getOutputStream();
                    if (url.equals(BANNER))
                        answer(out, "200 OK", "image/png", banner);
                    else if (url.contains("&n="))
                    {
                        // the zone is what stands between "http://" and "&n="
                        String zone = url.substring(url.indexOf("//") + 2, url.indexOf("&n="));
                        String markup = "<a href='" + BASE + "delivery/ck.php?zoneid=" + zone + "' target='_blank'>"
                                + "<img src='" + BANNER + "' border='0' alt=''/></a>";
                        answer(out, "200 OK", "text/html", markup.getBytes(StandardCharsets.ISO_8859_1));
                    }
                    else
                        answer(out, "404 Not Found", "text/plain", "not found".getBytes(StandardCharsets.ISO_8859_1));
                }
                catch (Exception ex)
                {
                    System.out.println("request failed: " + ex);
                }
            }
        }
    }

    static void answer(OutputStream out, String status, String type, byte[] body) throws Exception
    {
        String head = "HTTP/1.0 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }
}
