// Stand-in for Realm's io.realm.RealmConfiguration (Realm's native core cannot load under Robolectric).
package io.realm;

import java.io.File;

/** Names one Realm file: the file of that name in the app's files directory. */
public class RealmConfiguration {
    private final File file;

    RealmConfiguration(File file) {
        this.file = file;
    }

    /** The file the records of this configuration are kept in. */
    File getFile() {
        return file;
    }

    public static class Builder {
        private String name = "default.realm";

        /** Realm.init must have run: the file goes into the files directory of its context. */
        public Builder() {
            if (Realm.applicationContext == null) {
                throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
            }
        }

        public Builder name(String filename) {
            name = filename;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(new File(Realm.applicationContext.getFilesDir(), name));
        }
    }
}
