/*
 * Runs a Samba daemon for the network tests as external processes. start creates the directory
 * tree and writes smb.conf from the /smb.conf classpath resource, with every "DIR" replaced by the
 * test directory. It then adds the Samba user, launches smbd and polls port 445. stop kills
 * whatever process the pid file names, and start calls it first so that a daemon left from an
 * earlier run is replaced. The smbpasswd, smbd and kill commands must be on the path.
 */
package sns.arcMediaPro.proInterface.buffer;

import java.io.File;
import java.io.InputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Scanner;

/**
 * Debian's Samba on 127.0.0.1, SMB1 for jcifs, sharing target/samba-test/share as "media" (guest),
 * with one Samba user: the system's account "nobody".
 */
final class SambaServer {

	/**
	 * Made absolute because this path is written into smb.conf and passed to the tools.
	 */
	final File dir = new File("target/samba-test").getAbsoluteFile();
	final File share = new File(dir, "share");
	final String user = "nobody";
	final String password = "open sesame";

	void start() throws Exception {
		for (String sub : new String[] { "samba/private", "samba/log", "samba/lock", "samba/state", "samba/cache", "samba/pid", "share" }) {
			new File(dir, sub).mkdirs();
		}
		InputStream template = getClass().getResourceAsStream("/smb.conf");
		// The \A delimiter makes the whole resource a single token, so next() returns the full
		// template.
		String config = new Scanner(template, "UTF-8").useDelimiter("\\A").next().replace("DIR", dir.getPath());
		File conf = new File(dir, "smb.conf");
		Files.write(conf.toPath(), config.getBytes("UTF-8"));
		stop();
		// With -s, smbpasswd reads the new password twice from standard input, hence the two lines
		// written below; a non-zero exit aborts start.
		Process smbpasswd = new ProcessBuilder("smbpasswd", "-c", conf.getPath(), "-a", "-s", user).inheritIO()
				.redirectInput(ProcessBuilder.Redirect.PIPE).start();
		smbpasswd.getOutputStream().write((password + "\n" + password + "\n").getBytes("UTF-8"));
		smbpasswd.getOutputStream().close();
		if (smbpasswd.waitFor() != 0) {
			throw new IllegalStateException("smbpasswd did not add " + user);
		}
		// With -D smbd detaches, so waitFor returns once it has forked; a zero exit does not yet
		// mean it is listening.
		Process smbd = new ProcessBuilder("smbd", "-D", "-s", conf.getPath()).inheritIO().start();
		if (smbd.waitFor() != 0) {
			throw new IllegalStateException("smbd did not start");
		}
		// Tries to connect up to 100 times, 100 ms apart (about 10 s), and returns on the first
		// connection that succeeds.
		for (int i = 0; i < 100; i++) {
			try (Socket socket = new Socket("127.0.0.1", 445)) {
				return;
			}
			catch (Exception notYet) {
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("smbd does not listen on 127.0.0.1:445");
	}

	void stop() throws Exception {
		File pid = new File(dir, "samba/pid/smbd.pid");
		if (pid.exists()) {
			// After kill, waits at most 5 s for the pid file to disappear, and returns quietly if
			// it remains.
			new ProcessBuilder("kill", new String(Files.readAllBytes(pid.toPath()), "UTF-8").trim()).start().waitFor();
			for (int i = 0; i < 50 && pid.exists(); i++) {
				Thread.sleep(100);
			}
		}
	}
}
