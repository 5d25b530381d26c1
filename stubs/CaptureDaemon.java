/*
 * Stand-in for the phone's screen-capture daemon, which is outside code: SamwellCar's services
 * only reach it on 127.0.0.1. Run it before the app:
 *
 *   java stubs/CaptureDaemon.java [payload-file|-] [version]
 *
 * Port 8000 (video, SendDataThread): for each 3-byte request [FF 02 orientation] it answers one
 * frame: a 22-byte header starting 55 FF whose bytes 18-21 hold the body size (little-endian),
 * then the body, a checksum byte and the tail FF 55. The body is the payload file's bytes, or
 * without one a text naming the frame number and the requested orientation; about 30 a second.
 * Port 8001 (control, ControlDataThread): on connect it sends 50 bytes with the version as
 * 24-byte ASCII at bytes 8-31, then prints in hex each chunk it receives (the head unit's input).
 */
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class CaptureDaemon {
	static byte[] payload;
	static String version = "CaptureDaemon-1.0";

	public static void main(String[] args) throws Exception {
		if (args.length > 0 && !args[0].equals("-")) {
			payload = Files.readAllBytes(Paths.get(args[0]));
		}
		if (args.length > 1) {
			version = args[1];
		}
		InetAddress loopback = InetAddress.getLoopbackAddress();
		ServerSocket video = new ServerSocket(8000, 5, loopback);
		ServerSocket control = new ServerSocket(8001, 5, loopback);
		System.out.println("CaptureDaemon: video on 8000, control on 8001, version " + version);
		new Thread(() -> accept(video, true)).start();
		accept(control, false);
	}

	static void accept(ServerSocket server, boolean bVideo) {
		while (true) {
			try {
				Socket socket = server.accept();
				new Thread(() -> {
					try (socket) {
						if (bVideo) {
							video(socket);
						} else {
							control(socket);
						}
					} catch (Exception e) {
						System.out.println(server.getLocalPort() + ": "
								+ (e instanceof EOFException ? "connection closed" : e));
					}
				}).start();
			} catch (Exception e) {
				System.out.println(server.getLocalPort() + ": " + e);
				return;
			}
		}
	}

	static void video(Socket socket) throws Exception {
		DataInputStream in = new DataInputStream(socket.getInputStream());
		OutputStream out = socket.getOutputStream();
		byte[] request = new byte[3];
		for (int iFrame = 1; ; iFrame++) {
			in.readFully(request);
			if (request[0] != (byte) 0xFF || request[1] != 0x02) {
				System.out.println("8000: unknown request " + hex(request, 3));
				return;
			}
			byte[] body = payload != null ? payload : ("frame " + iFrame + ", orientation "
					+ request[2]).getBytes(StandardCharsets.US_ASCII);
			byte[] frame = new byte[22 + body.length + 3];
			frame[0] = 0x55;
			frame[1] = (byte) 0xFF;
			for (int i = 0; i < 4; i++) {
				frame[18 + i] = (byte) (body.length >>> (8 * i));
			}
			byte checksum = 0;
			for (byte b : body) {
				checksum += b;
			}
			System.arraycopy(body, 0, frame, 22, body.length);
			frame[22 + body.length] = checksum;
			frame[23 + body.length] = (byte) 0xFF;
			frame[24 + body.length] = 0x55;
			out.write(frame);
			out.flush();
			Thread.sleep(33); // about 30 frames a second, as a screen gives them
		}
	}

	static void control(Socket socket) throws Exception {
		byte[] head = new byte[50];
		byte[] ascii = version.getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(ascii, 0, head, 8, Math.min(24, ascii.length));
		socket.getOutputStream().write(head);
		socket.getOutputStream().flush();
		InputStream in = socket.getInputStream();
		byte[] buffer = new byte[1024];
		int iLength;
		while ((iLength = in.read(buffer)) > 0) {
			System.out.println("8001: " + hex(buffer, Math.min(iLength, 48)) + (iLength > 48 ? " ... (" + iLength + " bytes)" : ""));
		}
	}

	static String hex(byte[] data, int iLength) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < iLength; i++) {
			sb.append(String.format("%02X ", data[i]));
		}
		return sb.toString().trim();
	}
}
