/*
 * Starts the stand-in servers (SignalServer, FileRelay, MediaRelay) on the addresses and ports of
 * the SDK's config.properties. They replace the IM service's servers, which are not available
 * here; everything they keep lives in memory.
 */
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Properties;

import javax.imageio.ImageIO;

public class StandIns {

	public static void main(String[] args) throws Exception {
		Start();
		System.out.println("<StandIns> signalling, file relay and media relay are running; Ctrl-C stops them");
		Thread.currentThread().join();
	}

	public static SignalServer Start() throws Exception {
		Properties config = new Properties();
		InputStream is = StandIns.class.getResourceAsStream("/config.properties");
		config.load(is);
		is.close();
		FileRelay files = new FileRelay(config.getProperty("FileSenderIP"), config.getProperty("FileSenderPort"),
				config.getProperty("FileRecverIP"), config.getProperty("FileRecverPort"));
		MediaRelay media = new MediaRelay(config.getProperty("FDIP"), config.getProperty("FDPort"),
				config.getProperty("MPIP"), config.getProperty("MPAPort"), config.getProperty("MPVPort"));
		SignalServer server = new SignalServer(config.getProperty("LoginIP"), config.getProperty("LoginPort"), files,
				media, DefaultAvatar());
		server.start();
		return server;
	}

	/** The avatar every new account has: a plain grey square, as a JPEG. */
	static byte[] DefaultAvatar() throws Exception {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0x888888));
		g.fillRect(0, 0, 64, 64);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}
}
