package standin;

import java.io.File;
import java.nio.file.Files;

/** Web pages and files the app's data links to, below /files/: GET answers data/files/PATH (a .html page as
 * its text with the data placeholders filled in, see Data; any other file as its bytes), HEAD an empty 200 for it, else 404. */
public class FilesHandler extends Backend {

    private final Data mData;

    public FilesHandler(Data data) {
        mData = data;
    }

    @Override
    public String path() {
        return "/files/";
    }

    @Override
    protected Reply serve(Request request) throws Exception {
        File file = mData.file("files/" + request.path);
        if (!request.method.matches("GET|HEAD") || request.path.contains("..") || !file.isFile()) {
            throw new Refusal(404, "No file " + request.path);
        }
        if (request.path.endsWith(".png")) {
            return new Reply(200, "image/png", Files.readAllBytes(file.toPath()));
        }
        if (request.method.equals("HEAD")) return new Reply(200, "text/plain", new byte[0]);
        if (request.path.endsWith(".html")) return new Reply(200, "text/html", mData.text("files/" + request.path));
        return new Reply(200, request.path.endsWith(".mp4") ? "video/mp4" : "application/octet-stream", Files.readAllBytes(file.toPath()));
    }
}
