/*
 * Describes one file upload for a multipart form: form key, file, file name and content type.
 * Instances come only from the nested Builder. Its setters may be called in any order; build then
 * checks the required values and fills in defaults. FormBuilder.addPart reads the getters to write
 * the part into the body.
 */
package app.http;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/**
 * A part in the http multipart request.
 *
 * @param name the key of part in form values
 * @param file the part value to be send in the request
 * @param fileName the name that will be associated with the part's file
 * @constructor Creates a FilePart
 */
public final class FilePart {

    private final String name;

    private final java.io.File file;

    private final String fileName;

    private final ContentType contentType;

    /**
     * The constructor is private, so every instance has passed Builder.build's checks.
     */
    private FilePart(String name, java.io.File file, String fileName, ContentType contentType) {
        this.name = name;
        this.file = file;
        this.fileName = fileName;
        this.contentType = contentType;
    }

    public final ContentType getContentType() {
        return this.contentType;
    }


    public final java.io.File getFile() {
        return this.file;
    }


    public final String getFileName() {
        return this.fileName;
    }

    public final String getName() {
        return this.name;
    }


    public static final class Builder {

        private String name;

        private java.io.File file;

        private String fileName;

        @NotNull
        private ContentType contentType;

        public Builder() {
            super();
            // The content type starts at ContentType's default, so setting it is optional.
            this.contentType = ContentType.COMPANION.getDefault();
        }

        public final void setContentType(@NotNull ContentType contentType) {
            Intrinsics.checkNotNullParameter(contentType, "<set-?>");
            this.contentType = contentType;
        }

        public final void setFile(java.io.File file) {
            this.file = file;
        }


        public final void setFileName(String fileName) {
            this.fileName = fileName;
        }


        public final void setName(String name) {
            this.name = name;
        }

        @NotNull
        public final FilePart build() {
            // Name and file are required. A missing one throws IllegalArgumentException with
            // "Required value was null." and nothing is built.
            String name = this.name;
            if (name == null) {
                String message = "Required value was null.".toString();
                throw new IllegalArgumentException(message);
            }

            java.io.File file = this.file;
            if (file == null) {
                String message = "Required value was null.".toString();
                throw new IllegalArgumentException(message);
            }

            String fileName = this.fileName;
            // Without an explicit file name, the file's own name is used. For example, a file at
            // /tmp/report.pdf gives "report.pdf".
            if (fileName == null) {
                fileName = file.getName();
            }

            Intrinsics.checkNotNullExpressionValue(fileName, "fileName ?: requireNotNull(file).name");
            ContentType contentType = this.contentType;
            return new FilePart(name, file, fileName, contentType);
        }
    }


}
