package app.messages.storage;

import android.content.ContentValues;

import androidx.annotation.NonNull;

import app.engagement.database.DatabaseProvider;
import app.engagement.database.Module;
import app.messages.receiver.NotificationActions;

import com.dorvofen.engagement.entities.Message;
import com.dorvofen.engagement.entities.MessageMetadata;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Database interface for Message storage. There are two tables that have a
 * one-to-many relationship; each message may have 0-n {@link MessageMetadata}
 * entries associated with it.
 * <p/>
 * When a particular message is requested by its campaign ID, the
 * {@link MessageDatabase} takes care of joining the associated
 * {@link MessageMetadata} entries.
 * <p/>
 * {@link MessageMetadata} is stored on a key/value basis.
 */

public class MessageDatabase implements Module {

    public static final String NAME = "c.i.b.j.c.f.b";

    private final DatabaseProvider dbHelper;

    /**
     * Notification listeners
     */
    private final Set<NotificationActions> listeners = new HashSet<>();

    public MessageDatabase(@NonNull DatabaseProvider dbHelper) {
        this.dbHelper = dbHelper;
    }

    private List<Message> queryMessages(String selection, String[] selectionArgs) {

        if (dbHelper == null) {
            return null;
        }

        List<Message> messages = new ArrayList<>();
        Cursor c = null;

        try {

            SQLiteDatabase db = dbHelper.openReadable();
            c = db.query("Messages",
                    MessageMapper.columns,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    null);

            while (c.moveToNext()) {

                Message message = MessageMapper.fromCursor(c);

                // get associated meta data
                List<MessageMetadata> metadata = new ArrayList<>();
                Cursor metadataCursor = null;
                try {
                    metadataCursor = db.query("message_meta_data_table",
                            MessageMetadataMapper.columns,
                            "CampaignId=?",
                            new String[]{
                                    String.valueOf(message.campaignId)
                            },
                            null, null, null);

                    while (metadataCursor.moveToNext()) {
                        MessageMetadata newMetaData = MessageMetadataMapper.fromCursor(metadataCursor);
                        if (!metadata.contains(newMetaData)) {
                            metadata.add(newMetaData);
                        }
                    }
                } finally {
                    if (metadataCursor != null && !metadataCursor.isClosed()) {
                        metadataCursor.close();
                    }
                }

                Message newMessage = message.copy(message.campaignId,
                        message.campaignType,
                        message.notificationTitle,
                        message.notificationMessage,
                        message.promotionTitle,
                        message.promotionMessage,
                        message.hasExtras,
                        message.isRead,
                        message.receivedTime,
                        metadata);

                if (newMessage != null) {
                    messages.add(newMessage);
                }
            }

            return messages;

        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
    }

    public Message getMessage(long campaignId) {
        Message message;
        List<Message> messages = queryMessages("campaignId=?", new String[]{
                String.valueOf(campaignId)
        });

        if (messages != null && messages.size() == 1) {
            message = messages.get(0);
            return message;
        }
        return null;
    }

    /**
     * Adds a listener that is notified when messages are saved.
     *
     * @param listener the listener to add
     */
    public void addListener(@NonNull NotificationActions listener) {
        listeners.add(listener);
    }

    /**
     * Create all tables that are new to the database and their corresponding columns.
     *
     * @param cursor The opened database that the table should be created on.
     */
    @Override
    public void onCreate(@NonNull SQLiteDatabase cursor) {
        cursor.execSQL("CREATE TABLE Messages ("
                        + "campaignId INTEGER PRIMARY KEY,"
                        + "campaignType TEXT,"
                        + "notificationTitle TEXT,"
                        + "notificationMessage TEXT,"
                        + "promotionTitle TEXT,"
                        + "promotionMessage TEXT,"
                        + "hasExtras INTEGER,"
                        + "receivedTime INTEGER DEFAULT 0,"
                        + "isRead INTEGER)"
        );
        cursor.execSQL("CREATE TABLE message_meta_data_table ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "Id INTEGER,"
                + "CampaignId INTEGER,"
                + "Key TEXT,"
                + "Value TEXT)"
        );
    }

    @Override
    public void onUpgrade(@NonNull SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS Messages");
        db.execSQL("DROP TABLE IF EXISTS message_meta_data_table");
        onCreate(db);
    }

    public boolean save(@NonNull Message message) {

        ContentValues messageValues = MessageMapper.toContentValues(message);

        // get the current message
        // see if it is already in the db
        Message curr = getMessage(message.campaignId);

        if (curr != null) {
            long receivedTime = curr.receivedTime;
            if (receivedTime > 0) {
                messageValues.put("receivedTime", receivedTime);
            }
        }

        SQLiteDatabase db = null;
        try {
            db = dbHelper.openWritable();
            db.beginTransaction();

            long rows = db.insertWithOnConflict("Messages",
                    null,
                    messageValues,
                    SQLiteDatabase.CONFLICT_REPLACE);

            if (rows != -1) {

                // store the meta data of the new message
                List<MessageMetadata> metadata = message.metadata;
                if (curr != null && !curr.metadata.equals(metadata)) {
                    db.delete("message_meta_data_table", "CampaignId=?", new String[]{
                            String.valueOf(message.campaignId)
                    });
                }
                if (!metadata.isEmpty()) {

                    for (MessageMetadata currMetaData : metadata) {

                        ContentValues cv = MessageMetadataMapper.toContentValues(currMetaData);
                        // Stored under the message it came with (metadata parsed from a push
                        // carries no campaign id of its own).
                        cv.put("CampaignId", message.campaignId);

                        // if the stored meta data is the same, don't update
                        if (curr != null) {
                            List<MessageMetadata> metaData = curr.metadata;
                            if (!metaData.equals(metadata)) {
                                db.insertWithOnConflict("message_meta_data_table",
                                        null,
                                        cv,
                                        SQLiteDatabase.CONFLICT_REPLACE);
                            }
                        } else {
                            db.insertWithOnConflict("message_meta_data_table",
                                    null,
                                    cv,
                                    SQLiteDatabase.CONFLICT_REPLACE);
                        }
                    }
                }

                // if it is a new message
                if (curr == null) {

                    for (NotificationActions listener : listeners) {
                        listener.notifyRemoved(message.campaignId);
                    }

                } else if (curr.campaignType.equals("BEACON_ENTRY") || curr.campaignType.equals("BEACON_EXIT")
                        || !curr.promotionTitle.isEmpty() || !curr.hasExtras) {
                    // existing beacon message, or one with a promotion title or without extras
                    for (NotificationActions listener : listeners) {
                        listener.notifyRemoved(message.campaignId);
                    }
                }
            }

            boolean saved = rows != -1;
            db.setTransactionSuccessful();
            return saved;
        } finally {

            if (db != null && db.isOpen()) {
                db.endTransaction();
            }
        }
    }

    @Override
    public int getVersion() {
        return 2;
    }

    @Override
    public String getName() {
        return NAME;
    }
}
