/*
 * Stands in for the backend's file server: uploaded files are kept in a temp dir and, like the
 * seed's own files (stubs/files), served back under BASE_URL/files/<name>, honouring Range so a
 * multi-threaded downloader can fetch parts.
 */
package standin.server;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Comparator;
import java.util.stream.Stream;

public class Uploads {

	private final Path dir;
	private final Path seedFiles;

	Uploads(Path seedFiles) throws IOException {
		this.seedFiles = seedFiles;
		dir = Files.createTempDirectory("standin-files");
	}

	/** The URL the app is handed for a stored file */
	public static String url(String name) {
		return StandInServer.BASE_URL + "/files/" + name;
	}

	/** Stores the bytes under a new name, keeping the extension of the hint or the content's kind */
	public String save(byte[] data, String nameHint) throws IOException {
		String name = Store.newUid() + "." + extension(data, nameHint);
		Files.write(dir.resolve(name), data);
		return url(name);
	}

	/** Stores the bytes under the file name of one of this server's file URLs, replacing what it held */
	public String replace(String fileUrl, byte[] data) throws IOException {
		String name = fileUrl.substring(url("").length());
		Files.write(dir.resolve(name), data);
		return fileUrl;
	}

	/** Stores base64 text (as sent in pic64Data, picData, ...) */
	public String saveBase64(String base64, String nameHint) throws IOException {
		return save(Base64.getMimeDecoder().decode(base64), nameHint);
	}

	/** GET/HEAD /files/<name> */
	Reply serve(Req r) throws IOException {
		String name = r.path.substring(r.path.lastIndexOf('/') + 1);
		Path file = dir.resolve(name);
		if (name.length() == 0 || name.startsWith(".") || !Files.isRegularFile(file)) {
			file = seedFiles.resolve(name);
		}
		if (name.length() == 0 || name.startsWith(".") || !Files.isRegularFile(file)) {
			return Reply.notFound(r.path);
		}
		byte[] data = Files.readAllBytes(file);
		String type = contentType(name);
		if (r.range != null && r.range.startsWith("bytes=") && !r.range.contains(",")) {
			String[] span = r.range.substring(6).split("-", 2);
			long from, to;
			if (span[0].isEmpty()) { // the last n bytes
				from = Math.max(0, data.length - Long.parseLong(span[1]));
				to = data.length - 1;
			} else {
				from = Long.parseLong(span[0]);
				to = span[1].isEmpty() ? data.length - 1 : Math.min(Long.parseLong(span[1]), data.length - 1);
			}
			if (from > to || from >= data.length) {
				return new Reply(416, type, new byte[0]).header("Content-Range", "bytes */" + data.length);
			}
			byte[] part = java.util.Arrays.copyOfRange(data, (int) from, (int) to + 1);
			return new Reply(206, type, part).header("Accept-Ranges", "bytes")
					.header("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
		}
		return new Reply(200, type, data).header("Accept-Ranges", "bytes");
	}

	/** Removes the uploaded files */
	void delete() {
		try (Stream<Path> all = Files.walk(dir)) {
			all.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		} catch (IOException e) {
			// a leftover temp dir does no harm
		}
	}

	private static String extension(byte[] data, String nameHint) {
		int dot = nameHint == null ? -1 : nameHint.lastIndexOf('.');
		if (dot >= 0 && dot < nameHint.length() - 1 && nameHint.length() - dot <= 5) {
			return nameHint.substring(dot + 1).toLowerCase();
		}
		if (data.length > 3 && (data[0] & 0xff) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G') {
			return "png";
		} else if (data.length > 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8) {
			return "jpg";
		} else if (data.length > 3 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F') {
			return "gif";
		}
		return "bin";
	}

	private static String contentType(String name) {
		String n = name.toLowerCase();
		if (n.endsWith(".png")) {
			return "image/png";
		} else if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
			return "image/jpeg";
		} else if (n.endsWith(".gif")) {
			return "image/gif";
		} else if (n.endsWith(".mp4")) {
			return "video/mp4";
		} else if (n.endsWith(".apk")) {
			return "application/vnd.android.package-archive";
		} else if (n.endsWith(".htm") || n.endsWith(".html")) {
			return "text/html; charset=utf-8";
		}
		return "application/octet-stream";
	}
}
