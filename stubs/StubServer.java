package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * A small stand-in for the app's cloud server (the real one can't be had), written from what the
 * app sends and reads. HTTPS on loopback only, with the keystore stubs/localhost.p12 (or the
 * system property stubs.keystore), password "syncblaze".
 * <p>
 * Run: {@code java stubs/StubServer.java <port> <dataDir>} from the project folder (port 0 picks a
 * free one); it prints "StubServer listening on port N" when ready. Tests: {@link #start}.
 * <p>
 * Data folder, all plain text, read on every request (so a test may edit it while running):
 * <ul>
 * <li>{@code accounts.txt}: lines {@code email|password|full name|userID|status|quotaBytes};
 * status {@code active} or the code every request of that account gets (215 user deactivated,
 * 217 device deactivated, 218 wipe).</li>
 * <li>{@code shares.txt}: lines {@code owner|folder|member|permission}: the owner's top-level
 * folder is shared with the member (permission 0 read only, 1..4 as the app reads them). Leaving,
 * deleting or renaming a shared folder writes this file back.</li>
 * <li>{@code files/<email>/}: the account's store (e-mail in lower case), its root being
 * "Zukmo Sync Folder/"; uploads past quotaBytes are refused.</li>
 * </ul>
 * The server changes the folder it is given: start it on a copy of stubs/sample-data.
 * Lines starting with # are comments. A member reaches a shared folder as
 * "Zukmo Sync Folder/&lt;folder&gt;/..." when he owns no item of that name; such paths resolve into
 * the owner's store. Download and share links live in memory until the server stops.
 * <p>
 * POST /mobileApis (form fields, action = API_ACTIONS ordinal + 1, every request signed by hk),
 * POST /fileUploader (fields in the query, multipart body), GET /get/&lt;token&gt; (links).
 */
public class StubServer {

	private static final String TAG = "StubServer";
	private static final String ROOT = "Zukmo Sync Folder/";
	private static final String BAD_LOGIN = "The e-mail address or password is wrong.";
	/** Action names in the app's order: the number sent is the index + 1. */
	private static final String[] ACTIONS = { "Login", "BookmarkLogin", "GetEverything", "GetFavorites",
			"SearchZukmo", "ShowReader", "MakeFavorite", "RemoveFavorite", "SetPassword", "AddUrl", "GetBookmarks",
			"GetMultimedia", "GetDocuments", "GetGoglDocs", "GetNotes", "GetTweets", "AddNotes", "AddTweetasBookmark",
			"GetRSSFeedList", "GetRSSFeedDetails", "AddRSSFeedAsBookmark", "GetSyncFileList", "DeleteSyncFile",
			"DownloadSyncFile", "GetSyncSearchResult", "ShareSyncFileLink", "OpenSyncFileInViewer", "GetAccountDetails",
			"RenameSyncFileOrFolder", "RestoreSyncFile", "GetSyncFileVersions", "GetAccountList", "GetAdminSubGroups",
			"AddAdminAccount", "AddUser", "EditNotes", "SyncFileUpload", "DeleteSyncFolder", "ModifyCollaboration",
			"VerifyChecksum", "ForgotPassword", "CreateFolder" };

	private HttpsServer server = null;
	private ExecutorService executor = null;
	private File dataDir = null;
	private final Map<String, File> links = new ConcurrentHashMap<String, File>();
	private final SecureRandom random = new SecureRandom();
	/** The query of the last upload that reached the server. */
	public volatile String lastUploadQuery = null;

	/** One line of accounts.txt. */
	private static class Account {
		String email = null, password = null, name = null, status = null;
		int id;
		long quota;
	}

	/** A client path resolved to disk: the owning account, the path below its root, the file and the share used (null in the user's own store). */
	private static class Loc {
		Account owner = null;
		String path = null;
		File file = null;
		String[] share = null;
	}

	/**
	 * Command line start: {@code <port> <dataDir>}.
	 */
	public static void main(String[] args) throws Exception {
		if (args.length != 2) {
			System.err.println("usage: java stubs/StubServer.java <port> <dataDir>");
			System.exit(2);
		}
		StubServer stub = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("StubServer listening on port " + stub.getPort());
	}

	/**
	 * Starts a server on localhost.
	 * @param port the port, 0 for a free one
	 * @param dataDir the data folder (see the class comment)
	 */
	public static StubServer start(int port, File dataDir) throws Exception {
		if (!new File(dataDir, "accounts.txt").isFile())
			throw new IOException("no accounts.txt in " + dataDir);
		StubServer stub = new StubServer();
		stub.dataDir = dataDir;
		char[] pass = "syncblaze".toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("stubs.keystore", "stubs/localhost.p12"))) {
			keyStore.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		kmf.init(keyStore, pass);
		SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
		ssl.init(kmf.getKeyManagers(), null, null);
		stub.server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		stub.server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		stub.server.createContext("/", stub::handle);
		stub.executor = Executors.newCachedThreadPool();
		stub.server.setExecutor(stub.executor);
		stub.server.start();
		return stub;
	}

	/**
	 * @return the port the server listens on
	 */
	public int getPort() {
		return server.getAddress().getPort();
	}

	/**
	 * Stops the server and its threads.
	 */
	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/**
	 * Routes one exchange.
	 */
	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.equals("/mobileApis") && ex.getRequestMethod().equals("POST")) {
				send(ex, 200, api(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))), "application/json");
			} else if (path.equals("/fileUploader") && ex.getRequestMethod().equals("POST")) {
				send(ex, 200, upload(ex), "application/json");
			} else if (path.startsWith("/get/")) {
				serve(ex, links.get(path.substring(5)));
			} else {
				send(ex, 404, "Not found", "text/plain");
			}
		} catch (Exception e) {
			System.err.println(TAG + ": " + e);
			send(ex, 500, "Server error: " + e, "text/plain");
		} finally {
			ex.close();
		}
	}

	/**
	 * Answers one signed API request.
	 */
	private synchronized String api(Map<String, String> f) throws Exception {
		int number = parseInt(f.get("action"), 0);
		if (number < 1 || number > ACTIONS.length)
			return status(205, "Unknown action.");
		String action = ACTIONS[number - 1];
		String refusal = refuse(f, action);
		if (refusal != null)
			return refusal;
		Account a = account(f.get("id"));
		switch (action) {
		case "Login":
			return "{\"status\":100,\"userID\":" + a.id + ",\"fullName\":" + q(a.name) + "}";
		case "ForgotPassword":
			return status(107, "A mail to reset the password has been sent to " + a.email + ".");
		case "GetAccountDetails":
			return "{\"totlaUsage\":" + usage(store(a)) + ",\"allocatedSpace\":" + a.quota + ",\"userID\":" + a.id + ",\"uiSavedStatus\":1}";
		case "GetSyncFileList":
			return list(a, f.get("slt"), dir(f));
		case "GetSyncSearchResult":
			StringBuilder b = new StringBuilder();
			search(a, store(a), "", f.getOrDefault("q", "").toLowerCase(), b);
			return "{\"dataServiceErrorCode\":0,\"dataServiceErrorCodeMsg\":\"\",\"dataManagementFileLists\":[" + b + "]}";
		case "CreateFolder":
			return createFolder(a, f);
		case "RenameSyncFileOrFolder":
			return rename(a, f);
		case "DeleteSyncFile":
		case "DeleteSyncFolder":
		case "ModifyCollaboration":
			return delete(a, f, action);
		case "ShareSyncFileLink":
		case "DownloadSyncFile":
		case "VerifyChecksum":
			return link(a, f, action);
		default:
			return status(205, "The action " + action + " is not offered by this server.");
		}
	}

	/**
	 * Checks the signature and the account's status.
	 * @return null when the request may go on, else the answer to send
	 */
	private String refuse(Map<String, String> f, String action) throws Exception {
		Account a = account(f.get("id"));
		String secret = action.equals("ForgotPassword") ? "" : a == null ? null : md5(md5(a.password));
		if (secret == null || !hmac(f.get("id") + secret + f.get("lt") + action + f.get("rt")).equals(f.get("hk")))
			return status(202, BAD_LOGIN);
		if (a == null)
			return status(201, "No account is registered for " + f.get("id") + ".");
		if (!a.status.equals("active")) {
			int code = parseInt(a.status, 215);
			return status(code, code == 217 ? "This device has been deactivated." : code == 218
					? "This device was reported lost: its local data is wiped." : "This user account has been deactivated.");
		}
		return null;
	}

	/**
	 * Lists a folder (SubDir) or, for ShareDir at the root, the folders shared with the user.
	 */
	private String list(Account a, String type, String dir) throws IOException {
		StringBuilder b = new StringBuilder();
		if ("ShareDir".equals(type) && ROOT.equals(dir)) {
			for (String[] s : shares()) {
				Account owner = account(s[0]);
				if (owner != null && s[2].equalsIgnoreCase(a.email) && new File(store(owner), s[1]).isDirectory())
					entry(b, ROOT, new File(store(owner), s[1]), owner, s[1], s, true);
			}
		} else {
			Loc l = resolve(a, dir);
			if (l == null || !l.file.isDirectory())
				return "{\"dataServiceErrorCode\":1,\"dataServiceErrorCodeMsg\":" + q("The folder " + dir + " does not exist.")
						+ ",\"dataManagementFileLists\":[]}";
			for (File c : children(l.file)) {
				String rel = join(l.path, c.getName());
				entry(b, dir, c, l.owner, rel, l.share, l.share == null && c.isDirectory() && isShared(a, rel));
			}
		}
		return "{\"dataServiceErrorCode\":0,\"dataServiceErrorCodeMsg\":\"\",\"dataManagementFileLists\":[" + b + "]}";
	}

	/**
	 * Adds the user's own items whose names contain the query, at any depth.
	 */
	private void search(Account a, File dir, String rel, String query, StringBuilder b) throws IOException {
		for (File c : children(dir)) {
			String path = join(rel, c.getName());
			if (c.getName().toLowerCase().contains(query))
				entry(b, rel.isEmpty() ? ROOT : ROOT + rel + "/", c, a, path, null, c.isDirectory() && isShared(a, path));
			if (c.isDirectory())
				search(a, c, path, query, b);
		}
	}

	/**
	 * Appends one list entry with the keys in the order the app's parser reads them.
	 * @param clientDir the parent path as the user sees it
	 * @param rel the item's path below the owner's root
	 * @param share the share the user reaches it through, or null
	 * @param sharedIcon whether it is a shared top-level folder
	 */
	private void entry(StringBuilder b, String clientDir, File f, Account owner, String rel, String[] share,
			boolean sharedIcon) {
		String parent = rel.contains("/") ? rel.substring(0, rel.lastIndexOf('/')) : "";
		int perm = share == null ? 1 : parseInt(share[3], 0);
		int shareID = share == null ? -1 : shareID(share);
		b.append(b.length() > 0 ? "," : "").append("{\"fileName\":").append(q(f.getName()))
				.append(",\"fileSize\":").append(f.isFile() ? f.length() : 0)
				.append(",\"modifiedTime\":").append(Math.max(1, f.lastModified() / 1000))
				.append(",\"isDirectory\":").append(f.isDirectory())
				.append(",\"filePath\":").append(q(clientDir))
				.append(",\"isDeleted\":0,\"fileID\":").append(id(owner.email + ROOT + rel))
				.append(",\"versionIDToDisplay\":1,\"dirID\":").append(id(owner.email + ROOT + parent))
				.append(",\"cllbrtnType\":").append(sharedIcon ? 1 : 0)
				.append(",\"isFileCllbrtd\":").append(share == null ? -1 : 1)
				.append(",\"fileCllbtnID\":").append(shareID)
				.append(",\"filePermission\":").append(perm)
				.append(",\"fileIsSync\":").append(perm == 0 ? 0 : 1)
				.append(",\"actualCollPath\":").append(q(share == null ? "" : ROOT + rel + (f.isDirectory() ? "/" : "")))
				.append(",\"dirCollOwnerGrpID\":").append(owner.id)
				.append(",\"dirHashStr\":").append(q(md5(owner.email + ROOT + parent)))
				.append(",\"grpCollabID\":").append(Math.max(0, shareID))
				.append(",\"arrCllbrtrName\":[],\"CollabPermissionList\":[]}");
	}

	/**
	 * CreateFolder: sdirpath (parent) and sfn.
	 */
	private String createFolder(Account a, Map<String, String> f) throws IOException {
		String name = f.get("sfn");
		Loc t = validName(name) ? resolve(a, dir(f) + name) : null;
		if (t == null || !t.file.getParentFile().isDirectory())
			return ds(1, "The folder " + dir(f) + " does not exist or the name is not allowed.");
		if (t.file.exists())
			return ds(4, "A file or folder named " + name + " already exists.");
		if (readOnly(t))
			return ds(5, "The shared folder is read only.");
		return t.file.mkdir() ? ds(0, "") : ds(6, "The folder could not be created.");
	}

	/**
	 * RenameSyncFileOrFolder: sdirpath, sfn, nsfn, isdir. A renamed shared folder keeps its shares.
	 */
	private String rename(Account a, Map<String, String> f) throws IOException {
		Loc l = item(a, f);
		String name = f.get("nsfn");
		if (l == null || l.path.isEmpty() || !l.file.exists() || (f.containsKey("isdir") && "true".equals(f.get("isdir")) != l.file.isDirectory()))
			return ds(3, f.get("sfn") + " no longer exists on the server.");
		if (!validName(name))
			return ds(1, "The name " + name + " is not allowed.");
		Loc seen = resolve(a, dir(f) + name);
		File target = new File(l.file.getParentFile(), name);
		if (target.exists() || (seen != null && seen.file.exists()))
			return ds(4, "A file or folder named " + name + " already exists.");
		if (readOnly(l))
			return ds(5, "The shared folder is read only.");
		if (!l.file.renameTo(target))
			return ds(6, "The item could not be renamed.");
		if (!l.path.contains("/")) {
			List<String[]> shares = shares();
			for (String[] s : shares)
				if (s[0].equalsIgnoreCase(l.owner.email) && s[1].equals(l.path))
					s[1] = name;
			writeShares(shares);
		}
		return ds(0, "");
	}

	/**
	 * DeleteSyncFile, DeleteSyncFolder and ModifyCollaboration. A member who deletes or leaves a
	 * folder shared with him only drops his share; deleting a shared folder drops all its shares.
	 */
	private String delete(Account a, Map<String, String> f, String action) throws IOException {
		Loc l = item(a, f);
		boolean folder = !action.equals("DeleteSyncFile");
		if (l == null || l.path.isEmpty() || !l.file.exists() || l.file.isDirectory() != folder)
			return ds(3, f.get("sfn") + " no longer exists on the server.");
		boolean sharedRoot = l.share != null && !l.path.contains("/");
		if (action.equals("ModifyCollaboration") && !sharedRoot)
			return ds(1, f.get("sfn") + " is not a folder shared with you.");
		List<String[]> shares = shares();
		if (sharedRoot) {
			shares.removeIf(s -> Arrays.equals(s, l.share));
		} else {
			if (readOnly(l))
				return ds(5, "The shared folder is read only.");
			if (!deleteTree(l.file))
				return ds(6, "The item could not be deleted.");
			if (folder && !l.path.contains("/"))
				shares.removeIf(s -> s[0].equalsIgnoreCase(l.owner.email) && s[1].equals(l.path));
		}
		writeShares(shares);
		return ds(0, "");
	}

	/**
	 * ShareSyncFileLink, DownloadSyncFile and VerifyChecksum: answers with a link served over GET.
	 */
	private String link(Account a, Map<String, String> f, String action) throws Exception {
		Loc l = item(a, f);
		boolean share = action.equals("ShareSyncFileLink");
		// the app takes any ShareSyncFileLink message for the link, so that failure has none
		if (l == null || !(share ? l.file.exists() : l.file.isFile()))
			return ds(3, share ? "" : "File is deleted or renamed");
		if (action.equals("VerifyChecksum") && md5(l.file).equalsIgnoreCase(f.getOrDefault("chk", "")))
			return ds(2, "File is up-to-date");
		byte[] token = new byte[16];
		random.nextBytes(token);
		String key = hex(token);
		links.put(key, l.file);
		return ds(0, "https://localhost:" + getPort() + "/get/" + key);
	}

	/**
	 * /fileUploader: the signed fields are in the query; the body is one multipart part holding the
	 * file. Stores it into sdirpath as sfn when the body is complete and its size is sfs.
	 */
	private String upload(HttpExchange ex) throws Exception {
		lastUploadQuery = ex.getRequestURI().getRawQuery();
		Map<String, String> f = form(lastUploadQuery);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		String boundary = type != null && type.contains("boundary=") ? type.substring(type.indexOf("boundary=") + 9) : "";
		InputStream in = ex.getRequestBody();
		boolean opened = line(in).equals("--" + boundary);
		while (line(in).length() > 0) {
			// part headers: the name comes from sfn
		}
		File tmp = File.createTempFile("upload", ".tmp", dataDir);
		try {
			try (OutputStream out = new FileOutputStream(tmp)) {
				in.transferTo(out);
			}
			String end = "\r\n--" + boundary + "--";
			try (RandomAccessFile r = new RandomAccessFile(tmp, "rw")) {
				byte[] tail = new byte[(int) Math.min(r.length(), end.length() + 2)];
				r.seek(r.length() - tail.length);
				r.readFully(tail);
				String t = new String(tail, StandardCharsets.ISO_8859_1);
				long cut = t.endsWith(end + "\r\n") ? r.length() - end.length() - 2 : t.endsWith(end) ? r.length() - end.length() : -1;
				if (!opened || boundary.isEmpty() || cut < 0)
					return status(211, "The upload was not closed by its multipart boundary.");
				r.setLength(cut);
			}
			synchronized (this) {
				return store(f, tmp);
			}
		} finally {
			tmp.delete();
		}
	}

	/**
	 * Checks an upload against the account, the folder, the size and the quota, then keeps it.
	 */
	private String store(Map<String, String> f, File tmp) throws Exception {
		if (!"37".equals(f.get("action")))
			return status(205, "Uploads take the action SyncFileUpload.");
		String refusal = refuse(f, "SyncFileUpload");
		if (refusal != null)
			return refusal;
		Account a = account(f.get("id"));
		String name = f.get("sfn");
		Loc t = validName(name) ? resolve(a, dir(f) + name) : null;
		if (t == null || !t.file.getParentFile().isDirectory() || t.file.isDirectory())
			return status(211, "The folder " + dir(f) + " does not exist or the name is not allowed.");
		if (readOnly(t))
			return status(211, "The shared folder is read only.");
		double size;
		try {
			size = Double.parseDouble(f.getOrDefault("sfs", ""));
		} catch (NumberFormatException e) {
			size = -1;
		}
		if (size != tmp.length())
			return status(211, "The upload holds " + tmp.length() + " bytes, not " + f.get("sfs") + ".");
		long used = usage(store(t.owner)) - (t.file.isFile() ? t.file.length() : 0);
		if (used + tmp.length() > t.owner.quota)
			return status(211, "The upload exceeds the storage quota.");
		Files.move(tmp.toPath(), t.file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return "{\"status\":100}";
	}

	/**
	 * Serves a link: a file's bytes, or a folder's listing as text.
	 */
	private void serve(HttpExchange ex, File file) throws IOException {
		if (file == null || !file.exists()) {
			send(ex, 404, "This link no longer points to a file.", "text/plain");
		} else if (file.isDirectory()) {
			StringBuilder b = new StringBuilder("Folder " + file.getName() + "\n");
			for (File c : children(file))
				b.append(c.getName()).append(c.isDirectory() ? "/\n" : "  (" + c.length() + " bytes)\n");
			send(ex, 200, b.toString(), "text/plain");
		} else {
			ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
			ex.sendResponseHeaders(200, file.length() == 0 ? -1 : file.length());
			try (OutputStream out = ex.getResponseBody()) {
				Files.copy(file.toPath(), out);
			}
		}
	}

	/**
	 * Resolves a client path such as "Zukmo Sync Folder/Docs/a.txt" (a trailing / is allowed).
	 * @return null for a path outside the root or with bad segments
	 */
	private Loc resolve(Account user, String path) throws IOException {
		if (path == null || !path.startsWith(ROOT))
			return null;
		String rest = path.substring(ROOT.length());
		rest = rest.endsWith("/") ? rest.substring(0, rest.length() - 1) : rest;
		if (!rest.isEmpty())
			for (String seg : rest.split("/", -1))
				if (seg.isEmpty() || seg.equals(".") || seg.equals("..") || seg.contains("\\"))
					return null;
		Loc l = new Loc();
		l.owner = user;
		l.path = rest;
		String top = rest.split("/")[0];
		if (!top.isEmpty() && !new File(store(user), top).exists()) {
			for (String[] s : shares()) {
				Account owner = account(s[0]);
				if (l.share == null && owner != null && s[2].equalsIgnoreCase(user.email) && s[1].equals(top)) {
					l.owner = owner;
					l.share = s;
				}
			}
		}
		l.file = rest.isEmpty() ? store(l.owner) : new File(store(l.owner), rest);
		return l;
	}

	/**
	 * Resolves the item named by sdirpath and sfn.
	 */
	private Loc item(Account a, Map<String, String> f) throws IOException {
		String name = f.get("sfn");
		return name == null || name.contains("/") ? null : resolve(a, dir(f) + name);
	}

	/**
	 * @return sdirpath ending in /
	 */
	private static String dir(Map<String, String> f) {
		String dir = f.getOrDefault("sdirpath", "");
		return dir.endsWith("/") ? dir : dir + "/";
	}

	/**
	 * @return whether the path lies in a folder shared read only with the user
	 */
	private static boolean readOnly(Loc l) {
		return l.share != null && parseInt(l.share[3], 0) == 0;
	}

	/**
	 * @return whether the owner shares his top-level folder rel with anyone
	 */
	private boolean isShared(Account owner, String rel) throws IOException {
		for (String[] s : shares())
			if (s[0].equalsIgnoreCase(owner.email) && s[1].equals(rel))
				return true;
		return false;
	}

	/**
	 * @return the account of that e-mail (any case), or null
	 */
	private Account account(String email) throws IOException {
		for (String[] p : lines("accounts.txt", 6)) {
			if (p[0].equalsIgnoreCase(email)) {
				Account a = new Account();
				a.email = p[0].toLowerCase();
				a.password = p[1];
				a.name = p[2];
				a.id = parseInt(p[3], 1);
				a.status = p[4].trim();
				a.quota = Long.parseLong(p[5].trim());
				return a;
			}
		}
		return null;
	}

	/**
	 * @return the lines of shares.txt
	 */
	private List<String[]> shares() throws IOException {
		return lines("shares.txt", 4);
	}

	/**
	 * Writes shares.txt back.
	 */
	private void writeShares(List<String[]> shares) throws IOException {
		StringBuilder b = new StringBuilder("# owner|folder|member|permission\n");
		for (String[] s : shares)
			b.append(String.join("|", s)).append('\n');
		Files.write(new File(dataDir, "shares.txt").toPath(), b.toString().getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Reads the |-separated lines of a data file that have the given number of fields.
	 */
	private List<String[]> lines(String name, int fields) throws IOException {
		List<String[]> result = new ArrayList<String[]>();
		File file = new File(dataDir, name);
		if (file.isFile())
			for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8))
				if (!line.startsWith("#") && line.split("\\|", -1).length == fields)
					result.add(line.split("\\|", -1));
		return result;
	}

	/**
	 * @return the account's store folder, made when missing
	 */
	private File store(Account a) {
		File dir = new File(dataDir, "files/" + a.email);
		dir.mkdirs();
		return dir;
	}

	/**
	 * @return the folder's children sorted by name
	 */
	private static File[] children(File dir) {
		File[] files = dir.listFiles();
		files = files == null ? new File[0] : files;
		Arrays.sort(files);
		return files;
	}

	/**
	 * @return the bytes of all files below the folder
	 */
	private static long usage(File dir) {
		long sum = 0;
		for (File c : children(dir))
			sum += c.isDirectory() ? usage(c) : c.length();
		return sum;
	}

	/**
	 * Deletes a file or a folder with all it holds.
	 */
	private static boolean deleteTree(File file) {
		for (File c : file.isDirectory() ? children(file) : new File[0])
			deleteTree(c);
		return file.delete();
	}

	/**
	 * @return whether a new file or folder may take this name
	 */
	private static boolean validName(String name) {
		return name != null && !name.trim().isEmpty() && !name.contains("/") && !name.contains("\\")
				&& !name.equals(".") && !name.equals("..");
	}

	/**
	 * @return the share's id, a positive int stable for its line
	 */
	private static int shareID(String[] s) {
		return id("share|" + s[0].toLowerCase() + "|" + s[1] + "|" + s[2].toLowerCase());
	}

	/**
	 * @return a positive int derived from the text
	 */
	private static int id(String text) {
		int h = text.hashCode() & 0x7fffffff;
		return h == 0 ? 1 : h;
	}

	/**
	 * @return rel and name joined with /
	 */
	private static String join(String rel, String name) {
		return rel.isEmpty() ? name : rel + "/" + name;
	}

	/**
	 * Reads a line of a multipart body up to LF, without the CR.
	 */
	private static String line(InputStream in) throws IOException {
		StringBuilder b = new StringBuilder();
		int c;
		while ((c = in.read()) >= 0 && c != '\n')
			if (b.length() < 8192)
				b.append((char) c);
		return b.toString().endsWith("\r") ? b.substring(0, b.length() - 1) : b.toString();
	}

	/**
	 * Parses url-encoded UTF-8 fields.
	 */
	private static Map<String, String> form(String text) {
		Map<String, String> f = new HashMap<String, String>();
		for (String pair : text == null ? new String[0] : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				f.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return f;
	}

	/**
	 * Sends a text answer.
	 */
	private static void send(HttpExchange ex, int code, String body, String type) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	/**
	 * @return {"status":code,"message":message}
	 */
	private static String status(int code, String message) {
		return "{\"status\":" + code + ",\"message\":" + q(message) + "}";
	}

	/**
	 * @return {"dataServiceErrorCode":code,"dataServiceErrorCodeMsg":message}
	 */
	private static String ds(int code, String message) {
		return "{\"dataServiceErrorCode\":" + code + ",\"dataServiceErrorCodeMsg\":" + q(message) + "}";
	}

	/**
	 * @return the text as a JSON string, in ASCII
	 */
	private static String q(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\')
				b.append('\\').append(c);
			else if (c < 0x20 || c > 0x7e)
				b.append(String.format("\\u%04x", (int) c));
			else
				b.append(c);
		}
		return b.append('"').toString();
	}

	/**
	 * @return the number, or the fallback when it isn't one
	 */
	private static int parseInt(String text, int fallback) {
		try {
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return fallback;
		}
	}

	/**
	 * @return lowercase hex HmacSHA1 of the text with the app's key
	 */
	private static String hmac(String text) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec("YOUR_HMAC_SECRET_KEY".getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
		return hex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * @return lowercase hex md5 of the text
	 */
	private static String md5(String text) {
		try {
			return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @return lowercase hex md5 of the file's bytes
	 */
	private static String md5(File file) throws Exception {
		MessageDigest digest = MessageDigest.getInstance("MD5");
		try (InputStream in = new FileInputStream(file)) {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;)
				digest.update(buffer, 0, n);
		}
		return hex(digest.digest());
	}

	/**
	 * @return the bytes as lowercase hex
	 */
	private static String hex(byte[] bytes) {
		StringBuilder b = new StringBuilder();
		for (byte x : bytes)
			b.append(String.format("%02x", x & 0xff));
		return b.toString();
	}
}
