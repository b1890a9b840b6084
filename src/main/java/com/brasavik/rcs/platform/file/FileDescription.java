package com.brasavik.rcs.platform.file;

/**
 * Description of a file: its name and size in bytes
 */
public class FileDescription {

    private final String name;

    private final long size;

    public FileDescription(String name, long size) {
        this.name = name;
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }
}
