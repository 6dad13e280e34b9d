/*
 * Keeps one entry per client messenger that registered with the location service, and pushes
 * location records, bundles and mode notices to those clients through Android Messenger.
 * Registration, update and removal messages carry the client's replyTo messenger, which is both
 * the reply channel and the key used to find its entry. After each change the aggregate flags are
 * recomputed and every client is sent its mode. Location records pass a distance filter and an
 * authorization check, and then each client gets its own copy, with altitude and coordinates
 * possibly adjusted. Clients whose sends keep failing with DeadObjectException are dropped while
 * records or bundles are sent out.
 */
package app.location;

import android.location.Location;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Message;
import android.os.Messenger;

import apkmanager.stringen.v1.StringResolver;

import app.place.LocationConfig;
import app.place.PlaceRecord;
import app.wifi.LocationManagerHolder;

import com.baidu.location.Jni;

import net.jalvovia.AppInfo;
import net.jalvovia.Config;

import java.util.ArrayList;
import java.util.Iterator;

public class ClientRegistry {

    private static ClientRegistry instance;
    /**
     * Registered clients in registration order; getClientInfo reads only the first. It is created
     * in the constructor and is never null afterwards.
     */
    private ArrayList<ClientEntry> clients = null;
    /**
     * True when any client has enabled set; updateFlags calls LocationManagerHolder only when this
     * value flips.
     */
    private boolean active = false;
    /**
     * Set on registration, and set by updateClient to whether that client's level is 1000 or more.
     */
    public boolean registered = false;
    /**
     * Becomes true once any client registers or updates with silent set; nothing here sets it back
     * to false.
     */
    boolean keepAlive = false;
    /**
     * Last record accepted by the distance filter in dispatchLocation; reset clears it so the next
     * fix passes unfiltered.
     */
    private PlaceRecord lastLocation = null;
    /**
     * Type 505 record sent in place of real fixes while unauthorized; built once and reused, which
     * works because sendLocationFor copies it before changing anything.
     */
    private PlaceRecord errorLocation = null;

    private class ClientEntry {

        public String clientName = null;
        public Messenger messenger = null;
        public LocationConfig options = null;
        /**
         * Consecutive DeadObjectException count; any send that does not throw resets it to 0, and
         * the registry drops the entry once it exceeds 4.
         */
        public int failures = 0;

        /**
         * Reads the options from the registration bundle; missing booleans default to false,
         * missing ints to 0 and missing strings to null, unless a default is given.
         */
        public ClientEntry(Message serviceMsg) {
            options = new LocationConfig();
            messenger = serviceMsg.replyTo;
            clientName = serviceMsg.getData().getString(StringResolver.resolve("").intern());
            options.title = serviceMsg.getData().getString(StringResolver.resolve("").intern());
            AppInfo.getInstance().record(options.title, clientName);
            options.coordType = serviceMsg.getData().getString(StringResolver.resolve("").intern());
            options.processName = serviceMsg.getData().getString(StringResolver.resolve("").intern());
            options.background = serviceMsg.getData().getBoolean(StringResolver.resolve("").intern(), false);
            // The OR keeps the global flag sticky: once any client asks for background it stays
            // true for later clients.
            Config.flagL = Config.flagL || options.background;
            if (!Config.currentName.equals(StringResolver.resolve("").intern())) {
                Config.currentName = options.processName;
            }
            options.enabled = serviceMsg.getData().getBoolean(StringResolver.resolve("").intern());
            options.level = serviceMsg.getData().getInt(StringResolver.resolve("").intern());
            options.interval = serviceMsg.getData().getInt(StringResolver.resolve("").intern());
            options.mode = serviceMsg.getData().getInt(StringResolver.resolve("").intern());
            options.active = serviceMsg.getData().getBoolean(StringResolver.resolve("").intern());
            options.flagN = serviceMsg.getData().getBoolean(StringResolver.resolve("").intern(), false);
            options.silent = serviceMsg.getData().getBoolean(StringResolver.resolve("").intern(), false);
            // flagH and flagI only ever turn on here; a later client sending false does not clear
            // them.
            Config.flagH = Config.flagH || serviceMsg.getData().getBoolean(StringResolver.resolve("").intern(), false);
            Config.flagI = Config.flagI || serviceMsg.getData().getBoolean(StringResolver.resolve("").intern(), false);
            // Unlike the flags, the threshold is overwritten by every registration and falls back
            // to 0.5 when the bundle lacks it.
            Config.threshold = serviceMsg.getData().getFloat(StringResolver.resolve("").intern(), 0.5f);
            // Settings only ever grow: a smaller value from a client is ignored
            int serviceSetting = serviceMsg.getData().getInt(StringResolver.resolve("").intern(), 0);
            // Example: with Config.maxRange at 10000, a client sending 5000 leaves it at 10000,
            // while one sending 20000 raises it.
            if (serviceSetting >= Config.maxRange) {
                Config.maxRange = serviceSetting;
            }
            serviceSetting = serviceMsg.getData().getInt(StringResolver.resolve("").intern(), 0);
            if (serviceSetting >= Config.distance) {
                Config.distance = serviceSetting;
            }
            serviceSetting = serviceMsg.getData().getInt(StringResolver.resolve("").intern(), 0);
            if (serviceSetting >= Config.count) {
                Config.count = serviceSetting;
            }

            int listenInterval = options.level;
            // Settings2 is only touched when at least one of the two flags is set, so a client
            // with neither leaves earlier settings alone.
            if (options.flagN || options.silent) {
                Settings2.getInstance().setFlagN(options.flagN);
                Settings2.getInstance().setFlagS(options.silent);
                Settings2.getInstance().apply();
            }
            keepAlive = keepAlive || options.silent;
        }

        private void sendMessage(int action) {
            Message msg = Message.obtain(null, action);
            try {
                if (messenger != null) {
                    messenger.send(msg);
                }
                // Also reached when messenger is null, so an entry without a messenger never
                // builds up failures.
                this.failures = 0;
            } catch (Exception ex) {
                // Only a dead remote counts toward removal; other send errors are ignored here.
                if (ex instanceof DeadObjectException) {
                    this.failures++;
                }
            }
        }

        /**
         * Same as sendMessage but with a payload; broadcastBundle passes the same Bundle object to
         * every client.
         */
        private void sendBundle(int action, Bundle payload) {
            Message msg = Message.obtain(null, action);
            msg.setData(payload);
            try {
                if (messenger != null) {
                    messenger.send(msg);
                }
                this.failures = 0;
            } catch (Exception ex) {
                if (ex instanceof DeadObjectException) {
                    this.failures++;
                }
                ex.printStackTrace();
            }

        }

        private void sendLocation(int replyType, String locationKey, PlaceRecord pr) {
            Bundle bundleData = new Bundle();
            bundleData.putParcelable(locationKey, pr);
            bundleData.setClassLoader(PlaceRecord.class.getClassLoader());
            Message msg = Message.obtain(null, replyType);
            msg.setData(bundleData);
            try {
                if (messenger != null) {
                    messenger.send(msg);
                }
                this.failures = 0;
            } catch (Exception ex) {
                if (ex instanceof DeadObjectException) {
                    this.failures++;
                }
            }
        }

        /**
         * Sends 54 or 55 depending on Config.mode, and nothing to clients whose active option is
         * false.
         */
        public void sendMode() {
            if (options.active) {
                if (Config.mode) {
                    sendMessage(54);
                } else {
                    sendMessage(55);
                }
            }
        }

        public void pushLocation(PlaceRecord pr) {
            sendLocationFor(pr, 21);
        }

        /**
         * Works on a copy of pr, so the caller's record and the shared errorLocation stay
         * unchanged across clients with different coordinate types.
         */
        public void sendLocationFor(PlaceRecord pr, int locationType) {
            pr = new PlaceRecord(pr);
            // Altitude is replaced only for records of type 161 or 66, and only while Settings2 is
            // enabled.
            if (Settings2.getInstance().isEnabled()) {
                if (pr.getType() == 161 || pr.getType() == 66) {
                    pr.setAltitude(Settings2.getInstance().getOption());
                }
            }
            String locationKey = StringResolver.resolve("").intern();
            // For type 21 the extra 27 message goes out first and always carries the coordinates
            // before any conversion below.
            if (locationType == 21) {
                sendLocation(27, locationKey, pr);
            }
            if (options.coordType == null || options.coordType.equals(StringResolver.resolve("").intern())) {
                sendLocation(locationType, locationKey, pr);
                return;
            }
            double longitude = pr.getLongitude();
            double latitude = pr.getLatitude();
            // Double.MIN_VALUE marks an unset coordinate, so such records are sent without
            // conversion.
            if (longitude == Double.MIN_VALUE || latitude == Double.MIN_VALUE) {
                sendLocation(locationType, locationKey, pr);
                return;
            }
            // Convert the coordinates into the coordinate type the client asked for
            if (pr.getTitle() != null && pr.getTitle().equals(StringResolver.resolve("").intern()) || pr.getTitle() == null) {
                // Index 0 of the result becomes the longitude and index 1 the latitude, and the
                // title is set to the client's coordinate type so the record shows which type it
                // now holds.
                double[] converted = Jni.c(longitude, latitude, options.coordType);
                pr.setLongitude(converted[0]);
                pr.setLatitude(converted[1]);
                pr.setTitle(options.coordType);
            } else if (pr.getTitle() != null && pr.getTitle().equals(StringResolver.resolve("").intern())
                    && !options.coordType.equals(StringResolver.resolve("").intern())) {
                // Applies only when the title matches a different key and the client's type is not
                // that key; any other title leaves the coordinates as they are.
                double[] converted = Jni.c(longitude, latitude, "");
                pr.setLongitude(converted[0]);
                pr.setLatitude(converted[1]);
                pr.setTitle("");
            }
            sendLocation(locationType, locationKey, pr);
        }
    }

    /**
     * Creates the single registry on the first call and returns that same one afterwards.
     */
    public static ClientRegistry getInstance() {
        if (instance == null) {
            instance = new ClientRegistry();
        }
        return instance;
    }

    /**
     * Replies 13 when the entry was added and 14 when a client with the same messenger was already
     * present, in which case the new entry is discarded.
     */
    private void addClient(ClientEntry newEntry) {
        int resultCode;
        if (newEntry == null) {
            return;
        }
        if (findClient(newEntry.messenger) != null) {
            resultCode = 14;
        } else {
            clients.add(newEntry);
            resultCode = 13;
        }
        newEntry.sendMessage(resultCode);
    }

    /**
     * Messenger equality compares the underlying binder, so a client that sends again with the
     * same replyTo is found. Returns null when nothing matches.
     */
    private ClientEntry findClient(Messenger messenger) {
        if (clients == null) {
            return null;
        }
        for (ClientEntry tmp : clients) {
            if (tmp.messenger.equals(messenger)) {
                return tmp;
            }
        }
        return null;
    }

    /**
     * Called after every add, remove, update or reset, so the aggregate flags and each client's
     * mode notice follow the current list.
     */
    private void updateState() {
        updateFlags();
        pushUpdates();
    }

    /**
     * Config.active becomes true if any client is active and the registry's own active if any is
     * enabled; with no clients both end up false.
     */
    private void updateFlags() {
        boolean isEnabled = false;
        boolean isActive = false;
        for (ClientEntry tmp : clients) {
            if (tmp.options.enabled) {
                isEnabled = true;
            }
            if (tmp.options.active) {
                isActive = true;
            }
        }
        Config.active = isActive;
        if (this.active != isEnabled) {
            this.active = isEnabled;
            LocationManagerHolder.getManager().setActive(this.active);
        }
    }

    private ClientRegistry() {
        clients = new ArrayList<ClientEntry>();
    }

    /**
     * Removal goes through the iterator, which avoids a ConcurrentModificationException; a client
     * is dropped once its failure count passes 4 after this send.
     */
    public void broadcastBundle(Bundle bundleData, int msgType) {
        try {
            Iterator itr = clients.iterator();
            while (itr.hasNext()) {
                ClientEntry tmp = (ClientEntry) itr.next();
                tmp.sendBundle(msgType, bundleData);
                // Drop clients whose messenger keeps failing
                if (tmp.failures > 4) {
                    itr.remove();
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Messages without a replyTo are ignored, since that messenger is both the reply channel and
     * the lookup key for the client.
     */
    public void registerClient(Message serviceMsg) {
        if (serviceMsg == null) {
            return;
        }
        if (serviceMsg.replyTo == null) {
            return;
        }
        registered = true;
        ClientEntry newEntry = new ClientEntry(serviceMsg);
        addClient(newEntry);
        updateState();
    }

    /**
     * Consumes the one-shot tracking request: it is cleared here and, if it was set, forces this
     * fix past the distance filter.
     */
    public void dispatchLocation(PlaceRecord pr) {
        boolean requestedUpdate = LocationSession.tracking;
        if (requestedUpdate) {
            LocationSession.tracking = false;
        }
        // The filter runs only when Config.maxRange is at least 10000 and only for types 61, 161
        // and 66; other records always go out.
        if (Config.maxRange >= 10000) {
            if (pr.getType() == 61 || pr.getType() == 161 || pr.getType() == 66) {
                if (lastLocation != null) {
                    float[] results = new float[1];
                    Location.distanceBetween(lastLocation.getLatitude(), lastLocation.getLongitude(), pr.getLatitude(), pr.getLongitude(), results);
                    float distance = results[0];
                    // Example: with Config.distance at 50 and the last accepted fix 30 m away, the
                    // record is dropped and no client receives it; at 80 m it becomes the new
                    // reference and is sent.
                    if (distance > Config.distance || requestedUpdate) {
                        lastLocation = null;
                        lastLocation = new PlaceRecord(pr);
                    } else {
                        return;
                    }
                } else {
                    lastLocation = new PlaceRecord(pr);
                }
            }
        }
        // An unauthorized 161 record is replaced by the 505 error record for every client, so its
        // coordinates are never sent.
        if (pr.getType() == 161 && !AuthManager.getInstance().isAuthorized()) {
            if (errorLocation == null) {
                errorLocation = new PlaceRecord();
                errorLocation.setType(505);
            }
            try {
                Iterator itr = clients.iterator();
                while (itr.hasNext()) {
                    ClientEntry tmp = (ClientEntry) itr.next();
                    tmp.pushLocation(errorLocation);
                    if (tmp.failures > 4) {
                        itr.remove();
                    }
                }
            } catch (Exception ex) {
            }
        } else {
            try {
                Iterator itr = clients.iterator();
                while (itr.hasNext()) {
                    ClientEntry tmp = (ClientEntry) itr.next();
                    tmp.pushLocation(pr);
                    if (tmp.failures > 4) {
                        itr.remove();
                    }
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Drops every client and the distance reference, then recomputes the flags; with the list
     * empty, pushUpdates sends nothing.
     */
    public void reset() {
        clients.clear();
        lastLocation = null;
        updateState();
    }

    /**
     * serviceMsg must be non-null here, unlike in registerClient. Settings2 is reset even when no
     * matching client is found.
     */
    public void unregisterClient(Message serviceMsg) {
        ClientEntry tmp = findClient(serviceMsg.replyTo);
        if (tmp != null) {
            clients.remove(tmp);
        }
        Settings2.getInstance().reset();
        updateState();
    }

    /**
     * Each key missing from the bundle keeps the current value. Returns false for an unknown
     * client; otherwise returns true only when the level crosses from below 1000 to 1000 or more.
     */
    public boolean updateClient(Message serviceMsg) {
        ClientEntry tmp = findClient(serviceMsg.replyTo);
        boolean ret = false;
        if (tmp == null) {
            return false;
        }
        int originalLevel = tmp.options.level;
        tmp.options.level = serviceMsg.getData().getInt(StringResolver.resolve("").intern(), tmp.options.level);
        if (tmp.options.level < 1000) {
            Settings2.getInstance().reset();
            registered = false;
        } else {
            registered = true;
        }
        // Example: a level going from 500 to 2000 applies the flags and returns true; 2000 to 3000
        // returns false, and 2000 to 500 resets Settings2 instead.
        if (tmp.options.level > 999 && originalLevel < 1000) {
            if (tmp.options.flagN || tmp.options.silent) {
                Settings2.getInstance().setFlagN(tmp.options.flagN);
                Settings2.getInstance().setFlagS(tmp.options.silent);
                Settings2.getInstance().apply();
            }
            keepAlive = keepAlive || tmp.options.silent;
            ret = true;
        }
        tmp.options.enabled = serviceMsg.getData().getBoolean(StringResolver.resolve("").intern(), tmp.options.enabled);
        String coordType = serviceMsg.getData().getString(StringResolver.resolve("").intern());
        // A missing or empty string keeps the previous value, so a client cannot clear its
        // coordinate type or process name this way.
        tmp.options.coordType = (coordType == null || coordType.equals("")) ? tmp.options.coordType : coordType;
        String processName = serviceMsg.getData().getString(StringResolver.resolve("").intern());
        tmp.options.processName = (processName == null || processName.equals("")) ? tmp.options.processName : processName;
        if (!Config.currentName.equals(tmp.options.processName)) {
            LocationSession.getInstance().apply();
        }
        tmp.options.interval = serviceMsg.getData().getInt(StringResolver.resolve("").intern(), tmp.options.interval);
        tmp.options.active = serviceMsg.getData().getBoolean(StringResolver.resolve("").intern(), tmp.options.active);
        tmp.options.mode = serviceMsg.getData().getInt(StringResolver.resolve("").intern(), tmp.options.mode);
        updateState();
        return ret;
    }

    /**
     * Returns the client's mode, or 1 when the message, its replyTo or the client entry is
     * missing.
     */
    public int getClientMode(Message serviceMsg) {
        ClientEntry tmp;
        if (serviceMsg != null) {
            if (serviceMsg.replyTo != null) {
                tmp = findClient(serviceMsg.replyTo);
                if (tmp != null) {
                    if (tmp.options != null) {
                        return tmp.options.mode;
                    }
                }
            }
        }
        return 1;
    }

    public void pushUpdates() {
        Iterator itr = clients.iterator();
        while (itr.hasNext()) {
            ClientEntry tmp = (ClientEntry) itr.next();
            tmp.sendMode();
        }
    }

    /**
     * Returns the client's level option, defaulting to 1000 for a missing or unknown client.
     */
    public int getClientInterval(Message serviceMsg) {
        ClientEntry tmp;
        if (serviceMsg != null) {
            if (serviceMsg.replyTo != null) {
                tmp = findClient(serviceMsg.replyTo);
                if (tmp != null) {
                    if (tmp.options != null) {
                        return tmp.options.level;
                    }
                }
            }
        }
        return 1000;
    }

    // the app's parameters and the first client's, common to all requests
    public String getBaseParams() {
        return AppInfo.getInstance().getRequestParams(false) + getClientInfo();
    }

    /**
     * With no clients this returns fixed text built from AppInfo's prefix and suffix. Otherwise it
     * uses only the first client, appending its title and, when set, its name between two markers,
     * and returns null when that yields nothing.
     */
    public String getClientInfo() {
        StringBuffer buf = new StringBuffer(256);
        boolean empty = clients.isEmpty();
        String delim = StringResolver.resolve("").intern();
        String empty2 = StringResolver.resolve("").intern();
        if (empty) {
            return empty2 + AppInfo.prefixText + delim + AppInfo.suffixText;
        }
        ClientEntry config = clients.get(0);
        String title = config.options.title;
        if (title != null) {
            buf.append(title);
        }
        if (config.clientName != null) {
            buf.append(delim).append(config.clientName).append(StringResolver.resolve("").intern());
        }
        title = buf.toString();
        if (title != null && !title.equals("")) {
            return empty2 + title;
        }
        return null;
    }
}
