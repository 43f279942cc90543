/*
 * Wraps one Version record, with the update flag and the number as ints and createdAt kept as a
 * raw string.
 */
package me.onehome.map.model;

public class Revision {

    public Version Version;

    public class Version {
        public String description;
        public int isNeedUpdate;
        public String path;
        public String createdAt;
        public int version;
    }
}
