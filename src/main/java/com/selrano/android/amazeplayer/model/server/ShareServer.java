/*
 * Holds the connection settings of one saved share server: host, port, path, alias, credentials
 * and SSL flag. Each server is kept as a JSON file in a "servers" directory under the app's files
 * directory. saveOnDisk names a new file after the current time in milliseconds, fills a
 * JsonObject through encodeWithCoder and writes it as UTF-8. listServers reads every file back,
 * instantiates the class stored under "clazz" through its no-argument constructor, and fills it
 * through decodeWithCoder. The file name also yields produceTime, which the comparator uses to
 * sort servers by creation, while subclasses supply the scheme and protocol that shape the URLs
 * and the icon.
 */
package com.selrano.android.amazeplayer.model.server;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.core.content.ContextCompat;

import com.selrano.android.amazeplayer.manager.share.samba.SMBFileServer;
import com.selrano.android.amazeplayer.p.KeyStoreHelper;

import common.utils.core.app.AppContextHolder;

import org.apache.commons.io.FileUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public abstract class ShareServer {
    private static final String kClazz = "clazz";

    public static final Companion Companion = new Companion();

    private String host;
    private String port;
    private String path;
    private String alias;
    private String username;
    private boolean sslEnabled;
    private String password;
    private boolean rememberPassword;
    private String defaultAlias;

    private final String defaultUserName = "Guest";
    /**
     * Built on the first getIcon call from the drawable resource named ic_share_device_ plus the
     * subclass protocol, so a protocol "smb" would look up ic_share_device_smb. A name that
     * resolves to no drawable throws a NullPointerException instead of yielding null.
     */
    private final Lazy icon$delegate = kotlin.LazyKt.lazy(new Function0<Drawable>() {
        @Override
        public final Drawable invoke() {
            String iconName = "ic_share_device_" + getServerProtocol();
            Drawable drawable = ContextCompat.getDrawable(
                    AppContextHolder.getApp(ShareServer.this),
                    AppContextHolder.getApp(ShareServer.this).getResources()
                            .getIdentifier(iconName, "drawable",
                                    AppContextHolder.getApp(ShareServer.this)
                                            .getPackageName()));
            if (drawable == null) {
                Intrinsics.throwNpe();
            }
            return drawable;
        }
    });

    /**
     * Name of this server's JSON file in the servers directory. It stays null until the server is
     * saved or listed, and whether it is non-null is what isFavorite reports.
     */
    private String diskCacheName = null;
    /**
     * Creation time in milliseconds, parsed from diskCacheName; it is 0 before saving or when the
     * name is not a number.
     */
    private long produceTime = 0L;

    private boolean isFetchingChildren = false;

    // Orders servers by the time they were first saved, oldest first.
    private static Comparator<ShareServer> comparator = new Comparator<ShareServer>() {
        @Override
        public int compare(ShareServer a, ShareServer b) {
            // Reduces the long difference to its sign, so produce times 1000 and 4000 give -3000
            // and then -1. Dividing instead of casting the difference to int keeps a large gap
            // from wrapping into the wrong sign.
            long l = a.getProduceTime() - b.getProduceTime();
            if (l == 0) {
                return 0;
            } else {
                return (int) (l / Math.abs(l));
            }
        }
    };

    /**
     * Property metadata for icon; getIcon reads it, but only the Lazy supplies the value.
     */
    static final KProperty[] $$delegatedProperties = {
            Reflection.property1(new PropertyReference1Impl(
                    Reflection.getOrCreateKotlinClass(ShareServer.class), "icon",
                    "getIcon()Landroid/graphics/drawable/Drawable;"))
    };

    /**
     * Leaves the host empty. listServers creates servers through a no-argument constructor like
     * this one and then fills their fields through decodeWithCoder.
     */
    public ShareServer() {
        this("");
    }

    public ShareServer(String host) {
        super();
        this.host = host;
    }

    // Each value is read on its own; a missing or malformed entry becomes null.
    public void decodeWithCoder(JsonObject coder) {
        String hostValue;
        try {
            JsonElement hostElement = coder.get("host");
            // A missing key makes get return null, and a JSON null element cannot be read as a
            // string, so both end in the catch and become null.
            hostValue = hostElement.getAsString();
        } catch (Throwable e) {
            hostValue = null;
        }
        // Only the host falls back to an empty string rather than null; listServers later drops
        // servers whose host is blank.
        this.host = hostValue == null ? "" : hostValue;

        String portValue;
        try {
            JsonElement portElement = coder.get("port");
            portValue = portElement.getAsString();
        } catch (Throwable e) {
            portValue = null;
        }
        this.port = portValue;

        String pathValue;
        try {
            JsonElement pathElement = coder.get("path");
            pathValue = pathElement.getAsString();
        } catch (Throwable e) {
            pathValue = null;
        }
        // Goes through setPath so a stored path is normalised the same way as a path set directly.
        this.setPath(pathValue);

        String aliasValue;
        try {
            JsonElement aliasElement = coder.get("alias");
            aliasValue = aliasElement.getAsString();
        } catch (Throwable e) {
            aliasValue = null;
        }
        this.alias = aliasValue;

        String usernameValue;
        try {
            JsonElement usernameElement = coder.get("username");
            usernameValue = usernameElement.getAsString();
        } catch (Throwable e) {
            usernameValue = null;
        }
        this.username = usernameValue;

        Boolean bool;
        try {
            JsonElement sslElement = coder.get("sslEnabled");
            bool = sslElement.getAsBoolean();
        } catch (Throwable e) {
            bool = null;
        }
        // A missing or unreadable flag counts as false.
        this.sslEnabled = bool != null ? bool.booleanValue() : false;

        Boolean remember;
        try {
            JsonElement rememberElement = coder.get("rememberPassword");
            remember = rememberElement.getAsBoolean();
        } catch (Throwable e) {
            remember = null;
        }
        // Read like sslEnabled, so a re-save of a reloaded server keeps its stored password.
        this.rememberPassword = remember != null ? remember.booleanValue() : false;

        String passwordValue;
        try {
            JsonElement passwordElement = coder.get("password");
            passwordValue = passwordElement.getAsString();
        } catch (Throwable e) {
            passwordValue = null;
        }
        // Without a stored password the field keeps its current value, null on a fresh instance,
        // which getPassword reports as an empty string.
        if (passwordValue != null) {
            // Uses the same key alias that encodeWithCoder encrypts with; the two must match for
            // the password to survive a round trip.
            this.password = KeyStoreHelper.INSTANCE.decrypt("AmazePlayer", passwordValue);
        }
    }

    /**
     * Writes the fields that decodeWithCoder reads, plus "clazz", the name listServers uses to
     * pick the subclass. A blank host is left out entirely instead of being written as null.
     */
    public void encodeWithCoder(JsonObject coder) {
        if (!StringsKt.isBlank(this.host)) {
            coder.addProperty("host", this.host);
        }

        // Writes a value, storing blank strings as null.
        class FieldWriter extends Lambda<Unit> implements Function2<String, String, Unit> {
            private final JsonObject coder;

            FieldWriter(JsonObject c) {
                super(2);
                coder = c;
            }

            public void writeField(String key, String value) {
                // addProperty with a null value stores a JSON null, which decodeWithCoder's catch
                // turns back into null.
                coder.addProperty(key, value != null && !StringsKt.isBlank(value) ? value : null);
            }

            @Override
            public Unit invoke(String key, String value) {
                writeField(key, value);
                return Unit.INSTANCE;
            }
        }

        FieldWriter fieldWriter = new FieldWriter(coder);
        fieldWriter.invoke("port", port);
        fieldWriter.invoke("path", path);
        fieldWriter.invoke("alias", alias);
        fieldWriter.invoke("username", username);
        // Holds the fully qualified runtime class name, which listServers passes to Class.forName,
        // so renaming or moving a subclass leaves older files unreadable.
        coder.addProperty("clazz", this.getClass().getName());
        // Both flags are written even when false, unlike the string fields.
        coder.addProperty("sslEnabled", Boolean.valueOf(sslEnabled));
        coder.addProperty("rememberPassword", Boolean.valueOf(rememberPassword));
        if (rememberPassword) {
            // The password is only stored encrypted, and only when the key is usable.
            String password = getPassword();
            // getPassword never returns null, so the blank check is what decides here. The key
            // pair is ensured before encrypting, and when ensureKeyPair returns false the password
            // is left out of the file.
            if (password != null && !StringsKt.isBlank(password)
                    && KeyStoreHelper.INSTANCE.ensureKeyPair(
                            AppContextHolder.getApp(this), "AmazePlayer")) {
                String storedPassword = getPassword();
                if (storedPassword == null) {
                    Intrinsics.throwNpe();
                }
                fieldWriter.invoke("password", KeyStoreHelper.INSTANCE.encrypt("AmazePlayer",
                        storedPassword));
            }
        }
    }

    public String getDefaultAlias() {
        return defaultAlias;
    }

    public String getDefaultUserName() {
        return defaultUserName;
    }

    public final String getAlias() {
        return alias;
    }

    /**
     * Can be overridden; the base class treats every server as editable.
     */
    public boolean getCanEdit() {
        return true;
    }

    public final String getDiskCacheName() {
        return diskCacheName;
    }

    public final String getHost() {
        return host;
    }

    public final Drawable getIcon() {
        Lazy lazy = icon$delegate;
        KProperty property = $$delegatedProperties[0];
        return (Drawable) lazy.getValue();
    }

    /**
     * Maps null to an empty string, so getUrl and encodeWithCoder need no null check.
     */
    public final String getPassword() {
        String result;
        if (password != null && password.length() != 0) {
            result = password;
        } else {
            result = "";
        }

        return result;
    }

    public final String getPath() {
        return path;
    }

    public final String getPort() {
        return port;
    }

    public final long getProduceTime() {
        return produceTime;
    }

    public final boolean getRememberPassword() {
        return rememberPassword;
    }

    /**
     * Supplies the URI scheme placed before "://" by both URL builders.
     */
    public abstract String getScheme();

    public final boolean getSslEnabled() {
        return sslEnabled;
    }

    /**
     * Serves as the suffix of the icon's drawable resource name.
     */
    public abstract String getServerProtocol();

    public Uri getUrl() {
        String uServer;
        // Percent-encoded, so a '/', '#', '?' or '@' in the name or password stays in the user
        // info; curl decodes them again.
        if (this.username != null && !StringsKt.isBlank(this.username)) {
            uServer = Uri.encode(this.username) + ":" + Uri.encode(this.getPassword());
        } else {
            uServer = this.getDefaultUserName() + ":" + Uri.encode(this.getPassword());
        }

        String uPort;
        if (this.port != null && !StringsKt.isBlank(this.port)) {
            uPort = ":" + this.port;
        } else {
            uPort = "";
        }

        String uPath;
        if (this.path != null && !StringsKt.isBlank(this.path)) {
            uPath = this.path;
        } else {
            uPath = "";
        }

        // The host is concatenated as it is, without the encoding applied to the user info.
        Uri uri = Uri.parse(this.getScheme() + "://" + uServer + '@' +
                this.host + uPort + uPath);
        return uri;
    }

    public final Uri getUrlWithoutAuth() {
        String uPort;
        if (this.port != null && !StringsKt.isBlank(this.port)) {
            uPort = ":" + this.port;
        } else {
            uPort = "";
        }

        String uPath;
        if (this.path != null && !StringsKt.isBlank(this.path)) {
            uPath = this.path;
        } else {
            uPath = "";
        }

        Uri uri = Uri.parse(this.getScheme() + "://" + this.host + uPort + uPath);
        return uri;
    }

    public final String getUsername() {
        return username;
    }

    /**
     * True once the server has a file name, that is after saveOnDisk or listServers; an empty name
     * also counts.
     */
    public final boolean isFavorite() {
        boolean favorite;
        if (diskCacheName != null) {
            favorite = true;
        } else {
            favorite = false;
        }

        return favorite;
    }

    public final boolean isFetchingChildren() {
        return isFetchingChildren;
    }

    /**
     * Deletes the server's file quietly and does nothing when the server was never saved.
     */
    public final void removeOnDisk() {
        String diskCacheName = this.diskCacheName;
        if (diskCacheName != null) {
            // An empty name would make the File resolve to the servers directory itself.
            if (diskCacheName.length() == 0) {
                return;
            }
            FileUtils.deleteQuietly(new File(Companion.getServersDirectory(), diskCacheName));
        }
    }

    // The file name doubles as the creation time in milliseconds.
    public final void saveOnDisk() {
        // The first save uses the current time as the name, and later saves reuse it, so the same
        // file is overwritten and the creation time stays fixed.
        if (diskCacheName == null || diskCacheName.length() == 0) {
            Calendar c = Calendar.getInstance();
            diskCacheName = String.valueOf(c.getTimeInMillis());
        }

        // Parsed back so produceTime matches what listServers derives from the file name. A
        // non-numeric name, such as one given through setDiskCacheName, gives 0.
        Long parsedTime = diskCacheName != null ? StringsKt.toLongOrNull(diskCacheName) : null;
        this.produceTime = parsedTime != null ? parsedTime.longValue() : 0L;

        File serversDirectory = Companion.getServersDirectory();
        if (diskCacheName == null) {
            Intrinsics.throwNpe();
        }
        File file = new File(serversDirectory, diskCacheName);
        JsonObject json = new JsonObject();
        this.encodeWithCoder(json);

        String data;
        try {
            data = new Gson().toJson(json);
        } catch (Throwable e) {
            data = null;
        }

        // Write failures are only printed and are not passed to the caller.
        try {
            FileUtils.writeStringToFile(file, data, Charsets.UTF_8);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public final void setAlias(String value) {
        alias = value;
    }

    public final void setDiskCacheName(String value) {
        diskCacheName = value;
    }

    public final void setFetchingChildren(boolean value) {
        isFetchingChildren = value;
    }

    public final void setPassword(String value) {
        password = value;
    }

    // Blank paths and "/" are stored as null; other paths get a leading slash.
    public final void setPath(String value) {
        boolean setCurrent;
        if (value != null && !StringsKt.isBlank(value)) {
            setCurrent = false;
        } else {
            setCurrent = true;
        }

        // For example, blank input and "/" become null, "music" becomes "/music", and "/music"
        // stays as it is. This lets the URL builders append the path straight after the host or
        // port.
        if (setCurrent) {
            value = null;
        } else if (StringsKt.startsWith(value, "/", false)) {
            if (Intrinsics.areEqual(value, "/")) {
                value = null;
            }
        } else {
            value = "/" + value;
        }

        path = value;
    }

    public final void setPort(String value) {
        port = value;
    }

    public final void setProduceTime(long value) {
        produceTime = value;
    }

    public final void setRememberPassword(boolean value) {
        rememberPassword = value;
    }

    public final void setSslEnabled(boolean value) {
        sslEnabled = value;
    }

    public final void setUsername(String value) {
        username = value;
    }

    /**
     * Static helpers for the on-disk store that all servers share.
     */
    public static final class Companion {
        private Companion() {
        }

        /**
         * Creates the directory on first use, so saveOnDisk and listServers can build file paths
         * inside it.
         */
        public static final File getServersDirectory() {
            File dir = new File(AppContextHolder.getApplication().getFilesDir(), "servers");
            if (!dir.exists()) {
                dir.mkdirs();
            }

            return dir;
        }

        public static final Comparator<ShareServer> getComparator() {
            return ShareServer.comparator;
        }

        // Restores each saved server from the class name stored under "clazz";
        // returns null when none could be read.
        public static final List<ShareServer> listServers() {
            File[] files = getServersDirectory().listFiles();
            List<ShareServer> servers = new ArrayList<>();
            // Skips unreadable or blank files, and any file whose JSON lacks a loadable class,
            // names a class that is not a ShareServer, or throws while decoding.
            for (File file : files) {
                String data;
                try {
                    data = FileUtils.readFileToString(file, Charsets.UTF_8);
                } catch (Throwable e) {
                    data = null;
                }

                if (data == null || StringsKt.isBlank(data)) {
                    continue;
                }

                ShareServer shareServer;
                try {
                    JsonObject jObj = new Gson().fromJson(data, JsonObject.class);
                    JsonElement clazzElement = jObj.get("clazz");
                    // The stored subclass needs an accessible no-argument constructor; a failure
                    // here falls into the catch and the file is skipped.
                    Object instance = Class.forName(clazzElement.getAsString()).newInstance();
                    if (instance instanceof ShareServer) {
                        shareServer = (ShareServer) instance;
                    } else {
                        shareServer = null;
                    }

                    if (shareServer != null) {
                        shareServer.decodeWithCoder(jObj);
                    }
                } catch (Throwable e) {
                    shareServer = null;
                }

                // Drops entries with a blank host. Kept entries take the file name as
                // diskCacheName and, parsed as a number, as produceTime, the same rule saveOnDisk
                // applies.
                if (shareServer != null && !StringsKt.isBlank(shareServer.getHost())) {
                    shareServer.setDiskCacheName(file.getName());
                    String diskCacheName = shareServer.getDiskCacheName();
                    Long parsedTime = diskCacheName != null
                            ? StringsKt.toLongOrNull(diskCacheName) : null;
                    shareServer.setProduceTime(parsedTime != null ? parsedTime.longValue() : 0L);
                    // SMB servers also get updateCredential once their fields are decoded.
                    if (shareServer instanceof SMBFileServer) {
                        ((SMBFileServer) shareServer).updateCredential();
                    }
                    servers.add(shareServer);
                }
            }

            // Returns null instead of an empty list when no server is kept. The list follows
            // directory-listing order, so getComparator is needed to sort it by creation.
            return servers.size() <= 0 ? null : servers;
        }
    }
}
