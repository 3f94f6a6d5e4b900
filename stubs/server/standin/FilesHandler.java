package standin;

import java.io.File;

/** Web pages and files the app's data links to, below /files/: GET answers data/files/PATH, else 404. */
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
        if (!request.method.equals("GET") || request.path.contains("..") || !file.isFile()) {
            throw new Refusal(404, "No file " + request.path);
        }
        return new Reply(200, request.path.endsWith(".html") ? "text/html" : "text/plain", mData.text("files/" + request.path));
    }
}
