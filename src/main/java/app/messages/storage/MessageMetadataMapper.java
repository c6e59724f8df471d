package app.messages.storage;

import android.content.ContentValues;
import android.provider.BaseColumns;

import androidx.annotation.NonNull;

import com.dorvofen.engagement.entities.MessageMetadata;

import net.sqlcipher.Cursor;

final class MessageMetadataMapper {

    /**
     * Column names for the MessageMetadata entity mapping.
     */
    public static final String[] columns = {
            BaseColumns._ID,
            "Id",
            "CampaignId",
            "Key",
            "Value",
    };

    /**
     * Converts a MessageMetadata object into a {@link ContentValues} that can be inserted into a
     * {@link net.sqlcipher.database.SQLiteDatabase}.
     *
     * @param metadata the metadata to convert
     * @return a {@link ContentValues} representation of metadata.
     */
    public static ContentValues toContentValues(@NonNull MessageMetadata metadata) {

        ContentValues values = new ContentValues();
        values.put("Id", metadata.getId());
        values.put("CampaignId", metadata.getCampaignId());
        values.put("Key", metadata.getKey());
        values.put("Value", metadata.getValue());
        return values;
    }

    /**
     * Converts a {@link Cursor} containing the columns specified in this class into a {@link MessageMetadata} object with the
     * data at the current position in.
     *
     * @param in the cursor positioned at the row to read
     * @return A {@link MessageMetadata} representation of the data at the current cursor position.
     */
    public static MessageMetadata fromCursor(@NonNull Cursor in) {

        return new MessageMetadata(in.getLong(in.getColumnIndex("Id")),
                in.getLong(in.getColumnIndex("CampaignId")),
                in.getString(in.getColumnIndex("Key")),
                in.getString(in.getColumnIndex("Value"))
        );
    }
}
