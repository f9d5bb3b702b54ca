// Stand-in for Domino's message queues (lotus.notes.internal.MessageQueue in Notes.jar): a queue is a folder
// under the folder that the system property domino.mq names (default: domino-mq in java.io.tmpdir), a message
// is a file in it, so that queues are shared between processes on this machine as Domino's are between tasks.
package lotus.notes.internal;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.UUID;

public class MessageQueue {
	private static final int ERR_NOT_FOUND = 1119;
	private static final int ERR_EXISTS = 1121;
	private static final int ERR_WRITE = 1122;

	private File queue;

	public static File folder(String name) {
		return new File(System.getProperty("domino.mq", new File(System.getProperty("java.io.tmpdir"), "domino-mq").getPath()), name);
	}

	public int create(String name, int quota, int options) {
		File folder = folder(name);
		return folder.isDirectory() ? ERR_EXISTS : folder.mkdirs() ? 0 : ERR_WRITE;
	}

	public int open(String name, int options) {
		queue = folder(name);
		return queue.isDirectory() ? 0 : ERR_NOT_FOUND;
	}

	public int put(int type, String message, int length, int priority, int options) {
		String id = String.format("%020d-%s", System.nanoTime(), UUID.randomUUID());
		File part = new File(queue, id + ".part");
		try {
			Files.write(part.toPath(), message.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			return ERR_WRITE;
		}
		return part.renameTo(new File(queue, id + ".msg")) ? 0 : ERR_WRITE;
	}

	// takes the oldest message; renaming it first makes sure that only one reader gets it
	public int get(StringBuffer buffer, int maxLength, int options, int timeout) {
		long end = System.currentTimeMillis() + timeout;
		do {
			String[] names = queue.list((folder, name) -> name.endsWith(".msg"));
			if (names != null) {
				Arrays.sort(names);
				for (String name : names) {
					File taken = new File(queue, name + ".taken");
					if (new File(queue, name).renameTo(taken)) {
						try {
							buffer.append(new String(Files.readAllBytes(taken.toPath()), StandardCharsets.UTF_8));
						} catch (IOException e) {
							continue;
						} finally {
							taken.delete();
						}
						return 0;
					}
				}
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				break;
			}
		} while (System.currentTimeMillis() < end);
		return ERR_NOT_FOUND;
	}

	public int close(int options) {
		queue = null;
		return 0;
	}
}
