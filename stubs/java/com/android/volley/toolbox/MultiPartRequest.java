/*
 * Stand-in for the multipart request class the app expects beside Volley's toolbox (Volley 1.2.1
 * itself has none): a Request<T> that sends its text parts and file parts as a
 * multipart/form-data body. This is not part of the real Volley library.
 */
package com.android.volley.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A request whose body is multipart/form-data. Subclasses parse the response; the parsed result
 * goes to the listener given to the constructor.
 */
public abstract class MultiPartRequest<T> extends Request<T> {

    private static final String LINE_END = "\r\n";

    private final Response.Listener<T> mListener;
    private final String mBoundary = "----MultiPartBoundary" + UUID.randomUUID().toString().replace("-", "");
    private final List<TextPart> mTextParts = new ArrayList<TextPart>();
    private final List<FilePart> mFileParts = new ArrayList<FilePart>();

    public MultiPartRequest(int method, String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    /**
     * Adds a text part, sent in UTF-8 with the given content type.
     */
    public void addMultipartParam(String name, String contentType, String value) {
        mTextParts.add(new TextPart(name, contentType, value));
    }

    /**
     * Adds a file part; the file is read when the body is built and sent with its own file name.
     */
    public void addFile(String name, String path) {
        mFileParts.add(new FilePart(name, path));
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + mBoundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            for (TextPart part : mTextParts) {
                write(out, "--" + mBoundary + LINE_END);
                write(out, "Content-Disposition: form-data; name=\"" + part.name + "\"" + LINE_END);
                write(out, "Content-Type: " + part.contentType + "; charset=UTF-8" + LINE_END);
                write(out, LINE_END);
                write(out, part.value);
                write(out, LINE_END);
            }
            for (FilePart part : mFileParts) {
                File file = new File(part.path);
                String contentType = URLConnection.guessContentTypeFromName(file.getName());
                if (contentType == null) {
                    contentType = "application/octet-stream";
                }
                write(out, "--" + mBoundary + LINE_END);
                write(out, "Content-Disposition: form-data; name=\"" + part.name + "\"; filename=\"" + file.getName() + "\"" + LINE_END);
                write(out, "Content-Type: " + contentType + LINE_END);
                write(out, LINE_END);
                out.write(readFile(file));
                write(out, LINE_END);
            }
            write(out, "--" + mBoundary + "--" + LINE_END);
        } catch (IOException e) {
            // getBody may only throw AuthFailureError; Volley hands it to the error listener.
            throw new AuthFailureError("Cannot build the multipart body: " + e.getMessage());
        }
        return out.toByteArray();
    }

    @Override
    protected void deliverResponse(T response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    private static void write(ByteArrayOutputStream out, String text) throws UnsupportedEncodingException {
        byte[] bytes = text.getBytes("UTF-8");
        out.write(bytes, 0, bytes.length);
    }

    private static byte[] readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static class TextPart {
        final String name;
        final String contentType;
        final String value;

        TextPart(String name, String contentType, String value) {
            this.name = name;
            this.contentType = contentType;
            this.value = value;
        }
    }

    private static class FilePart {
        final String name;
        final String path;

        FilePart(String name, String path) {
            this.name = name;
            this.path = path;
        }
    }
}
