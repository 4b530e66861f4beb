/*
 * Holds one file browser entry: its name, path, subtitle and whether it is a directory, with
 * setters that return this for chaining. BrowseActivity reads isDirectory to choose between
 * opening the folder and sending the file to the editor.
 */
package com.fensarix.ringtonemaker.model;

public class FileItem {

    private String name;
    private String path;
    private String subtitle;
    private boolean directory;

    public FileItem setDirectory(boolean directory) {
        this.directory = directory;
        return this;
    }

    public FileItem setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public FileItem setPath(String path) {
        this.path = path;
        return this;
    }

    public FileItem setName(String name) {
        this.name = name;
        return this;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public boolean isDirectory() {
        return directory;
    }
}
