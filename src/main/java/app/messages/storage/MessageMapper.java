package app.messages.storage;

import android.content.ContentValues;

import androidx.annotation.NonNull;

import app.logging.AppLog;

import com.dorvofen.engagement.entities.Message;

import net.sqlcipher.Cursor;

/**
 * Handles converting {@link Message} to and from a form that can be stored in
 * a SQL database.
 */

final class MessageMapper {

    private static final String tag = "a";

    /**
     * Column names for the Message entity mapping.
     */
    public static final String[] columns = {
            "campaignId",
            "campaignType",
            "notificationTitle",
            "notificationMessage",
            "promotionTitle",
            "promotionMessage",
            "hasExtras",
            "isRead",
            "receivedTime"

    };

    /**
     * Converts a Message object into a {@link ContentValues} that can be inserted into
     * a {@link net.sqlcipher.database.SQLiteDatabase}.
     *
     * @param message the message to convert
     * @return a {@link ContentValues} representation of message.
     */
    public static ContentValues toContentValues(@NonNull Message message) {

        ContentValues values = new ContentValues();
        values.put("campaignId", message.campaignId);
        values.put("campaignType", message.campaignType);
        values.put("notificationTitle", message.notificationTitle);
        values.put("notificationMessage", message.notificationMessage);
        values.put("promotionTitle", message.promotionTitle);
        values.put("promotionMessage", message.promotionMessage);
        values.put("hasExtras", message.hasExtras ? 1 : 0);
        values.put("isRead", message.isRead ? 1 : 0);

        long receivedTime = message.receivedTime;
        if (receivedTime > 0) {
            values.put("receivedTime", receivedTime);
        }

        return values;
    }

    /**
     * Converts a {@link Cursor} containing the columns specified in this class
     * into a {@link Message} object with the data at the current position in.
     *
     * @param in the cursor positioned at the row to read
     * @return A {@link Message} representation of the data at the current cursor position.
     */
    public static Message fromCursor(@NonNull Cursor in) {

        Message.Builder builder = Message.builder();

        for (int i = 0, n = in.getColumnCount(); i < n; ++i) {
            switch (in.getColumnName(i)) {
                case "campaignId":
                    builder.setCampaignId(in.getLong(i));
                    break;
                case "campaignType":
                    builder.setCampaignType(in.getString(i));
                    break;
                case "notificationTitle":
                    builder.setNotificationTitle(in.getString(i));
                    break;
                case "notificationMessage":
                    builder.setNotificationMessage(in.getString(i));
                    break;
                case "promotionTitle":
                    builder.setPromotionTitle(in.getString(i));
                    break;
                case "promotionMessage":
                    builder.setPromotionMessage(in.getString(i));
                    break;
                case "hasExtras":
                    builder.setHasExtras(in.getInt(i) == 1);
                    break;
                case "isRead":
                    builder.setRead(in.getInt(i) == 1);
                    break;
                case "receivedTime":
                    builder.setReceivedTime(in.getLong(i));
                    break;
                default:
                    AppLog.warn(tag, "Unknown column name: " + in.getColumnName(i), null);
                    break;
            }
        }

        return builder.build();
    }
}
