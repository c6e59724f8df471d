/*
 * Converts between Geozone objects and rows of the Geofences table. toContentValues builds the
 * column values that the store's inserts and updates write, and fromCursor rebuilds a Geozone from
 * a queried row. Neither touches event types or tags, which live in their own tables and are
 * attached by the store after reading.
 */
package app.geofence.store;

import android.content.ContentValues;

import com.dorvofen.engagement.entities.Geozone;

import net.sqlcipher.Cursor;

/**
 * Helper class for mapping {@link Geozone} object to/from database rows.
 */
final class GeozoneRecordMapper {

    /**
     * Converts a {@link Geozone} object into a set of values for insertion into the database,
     * without event types or tags.
     */
    public static ContentValues toContentValues(Geozone geozone) {
        ContentValues values = new ContentValues();
        // The id is written as the primary key, so an insert using CONFLICT_IGNORE keeps any
        // existing row with the same id.
        values.put("_id", geozone.id);
        values.put("Name", geozone.name);
        values.put("Latitude", geozone.latitude);
        values.put("Longitude", geozone.longitude);
        values.put("Radius", geozone.radius);
        values.put("Type", geozone.type);
        values.put("LocationCode", geozone.locationCode);
        // The booleans are stored as 1 or 0 to fit the INT NOT NULL columns; fromCursor treats
        // only 1 as true.
        values.put("IsMonitored", geozone.isMonitored ? 1 : 0);
        values.put("IsInside", geozone.isInside ? 1 : 0);
        return values;
    }

    /**
     * Creates a {@link Geozone} object from a row cursor, without event types or tags.
     */
    public static Geozone fromCursor(Cursor cursor) {
        Geozone.Builder builder = Geozone.builder();
        for (int i = 0, l = cursor.getColumnCount(); i < l; ++i) {
            // Columns are matched by name, so the projection order doesn't matter. Unknown columns
            // such as Description, BSSID and SSID fall to the default case and are ignored.
            switch (cursor.getColumnName(i)) {
                case "_id":
                    builder.setId(cursor.getLong(i));
                    break;
                case "Name":
                    builder.setName(cursor.getString(i));
                    break;
                case "Latitude":
                    builder.setLatitude(cursor.getDouble(i));
                    break;
                case "Longitude":
                    builder.setLongitude(cursor.getDouble(i));
                    break;
                case "Radius":
                    builder.setRadius(cursor.getFloat(i));
                    break;
                case "Type":
                    builder.setType(cursor.getString(i));
                    break;
                case "LocationCode":
                    builder.setLocationCode(cursor.getString(i));
                    break;
                case "IsMonitored":
                    builder.setMonitored(cursor.getInt(i) == 1);
                    break;
                case "IsInside":
                    builder.setInside(cursor.getInt(i) == 1);
                    break;
                default:
            }
        }

        return builder.build();
    }
}
