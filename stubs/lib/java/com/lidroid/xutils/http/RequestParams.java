// Stand-in for xUtils 2's RequestParams (library not served): the body fields of a request. HttpUtils sends them
// form-urlencoded, or multipart/form-data once a file or stream is added.
package com.lidroid.xutils.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class RequestParams {

    private static final String CRLF = "\r\n";

    private final List<Part> parts = new ArrayList<>();
    private final String boundary = "----xutils" + UUID.randomUUID().toString().replace("-", "");
    private boolean multipart;

    public void addBodyParameter(String name, String value) {
        parts.add(new Part(name, value, null, null, -1, null));
    }

    public void addBodyParameter(String name, File file) {
        parts.add(new Part(name, null, file, null, -1, file.getName()));
        multipart = true;
    }

    /** A stream part of the given length, sent as the named file. */
    public void addBodyParameter(String name, InputStream stream, long length, String fileName) {
        parts.add(new Part(name, null, null, stream, length, fileName));
        multipart = true;
    }

    /** The Content-Type of the body {@link #writeTo} writes. */
    public String getContentType() {
        return multipart ? "multipart/form-data; boundary=" + boundary
                : "application/x-www-form-urlencoded; charset=UTF-8";
    }

    /** Writes the request body. */
    public void writeTo(OutputStream out) throws IOException {
        if (!multipart) {
            StringBuilder body = new StringBuilder();
            for (Part part : parts) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(part.name, "UTF-8")).append('=')
                        .append(part.value == null ? "" : URLEncoder.encode(part.value, "UTF-8"));
            }
            out.write(body.toString().getBytes("UTF-8"));
            return;
        }
        for (Part part : parts) {
            StringBuilder head = new StringBuilder("--").append(boundary).append(CRLF)
                    .append("Content-Disposition: form-data; name=\"").append(part.name).append('"');
            if (part.fileName == null) {
                head.append(CRLF).append(CRLF);
                out.write(head.toString().getBytes("UTF-8"));
                if (part.value != null) {
                    out.write(part.value.getBytes("UTF-8"));
                }
            } else {
                head.append("; filename=\"").append(part.fileName).append('"').append(CRLF)
                        .append("Content-Type: application/octet-stream").append(CRLF).append(CRLF);
                out.write(head.toString().getBytes("UTF-8"));
                InputStream in = part.file != null ? new FileInputStream(part.file) : part.stream;
                try {
                    byte[] buffer = new byte[8192];
                    long left = part.length < 0 ? Long.MAX_VALUE : part.length;
                    int n;
                    while (left > 0 && (n = in.read(buffer, 0, (int) Math.min(buffer.length, left))) != -1) {
                        out.write(buffer, 0, n);
                        left -= n;
                    }
                } finally {
                    in.close();
                }
            }
            out.write(CRLF.getBytes("UTF-8"));
        }
        out.write(("--" + boundary + "--" + CRLF).getBytes("UTF-8"));
    }

    private static class Part {
        final String name;
        final String value;
        final File file;
        final InputStream stream;
        final long length;
        final String fileName;

        Part(String name, String value, File file, InputStream stream, long length, String fileName) {
            this.name = name;
            this.value = value;
            this.file = file;
            this.stream = stream;
            this.length = length;
            this.fileName = fileName;
        }
    }
}
