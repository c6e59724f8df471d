/*
 * Represents one queued request: an endpoint, a body, a session id and a type. It can be built by
 * callers, read back from a database cursor, stored as ContentValues, or passed between components
 * as a Parcelable. The id stays -1 until the store inserts the row and calls setEventId with the
 * generated key. equals and hashCode compare the same five fields, so two events with matching
 * content still differ once their ids differ.
 */
package com.dorvofen.core.internal;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class Event implements Parcelable {

    private long eventId;

    private String endpoint;

    private String body;

    protected int eventType;

    private String sessionId;

    public static final Creator<Event> CREATOR = new Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel source) {
            return new Event(source);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };

    /**
     * Defaults shared by the cursor and public constructors: -1 marks an event with no stored row,
     * and type 0 is the fallback type.
     */
    private Event() {
        eventId = -1;
        eventType = 0;
    }

    /**
     * Column indices follow EventColumns.PROJECTION: 0 _ID, 1 endpoint, 2 body, 3 event_type, 4
     * session_id. Reordering the projection would silently shift these fields.
     */
    protected Event(Cursor c) {
        this(); // call default constructor to set defaults

        this.eventId = c.getLong(0);
        this.endpoint = c.getString(1);
        this.body = c.getString(2);
        this.sessionId = c.getString(4);
        this.eventType = c.getInt(3);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them (long, three strings, int);
     * changing one without the other corrupts unparcelled events.
     */
    Event(Parcel p) {
        eventId = p.readLong();
        endpoint = p.readString();
        body = p.readString();
        sessionId = p.readString();
        eventType = p.readInt();
    }

    public Event(String endpoint, String body, String sessionId) {
        this();

        if (endpoint == null) {
            throw new IllegalArgumentException("Endpoint cannot be null");
        }
        if (body == null) {
            throw new IllegalArgumentException("Body cannot be null");
        }
        if (sessionId == null) {
            throw new IllegalArgumentException("Session id cannot be null");
        }

        this.endpoint = endpoint;
        this.body = body;
        this.sessionId = sessionId;
    }

    public Event(String endpoint, String body, String sessionId, int eventType) {
        this(endpoint, body, sessionId);

        // Only types 0 and 1 are accepted; any other value, for example 5, is ignored and the
        // event keeps the default type 0.
        if (eventType == 0 || eventType == 1) {
            this.eventType = eventType;
        }
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (getClass() != o.getClass()) {
            return false;
        }
        Event other = (Event) o;
        if (eventId != other.eventId) {
            return false;
        }
        if (body == null) {
            if (other.body != null) {
                return false;
            }
        } else if (!body.equals(other.body)) {
            return false;
        }
        if (endpoint == null) {
            if (other.endpoint != null) {
                return false;
            }
        } else if (!endpoint.equals(other.endpoint)) {
            return false;
        }
        if (eventType != other.eventType) {
            return false;
        }
        if (sessionId == null) {
            if (other.sessionId != null) {
                return false;
            }
        } else if (!sessionId.equals(other.sessionId)) {
            return false;
        }
        return true;
    }

    public String getBody() {
        return body;
    }

    public long getEventId() {
        return eventId;
    }

    /**
     * Leaves out eventId so that the database assigns the _ID when the row is inserted.
     */
    public final ContentValues toContentValues() {
        ContentValues result = new ContentValues();
        result.put("body", this.body);
        result.put("endpoint", this.endpoint);
        result.put("event_type", this.eventType);
        result.put("session_id", this.sessionId);
        return result;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Folds the 64-bit id into 32 bits by XORing its high and low halves, then mixes in the
        // other fields with the usual multiplier of 31.
        result = (int) (prime * result + (eventId ^ (eventId >>> 32)));
        result = prime * result + ((body == null) ? 0 : body.hashCode());
        result = prime * result + ((endpoint == null) ? 0 : endpoint.hashCode());
        result = prime * result + eventType;
        result = prime * result + ((sessionId == null) ? 0 : sessionId.hashCode());
        return result;
    }



    @Override
    public String toString() {
        return "Event [id=" + eventId + ", mEndpoint=" + endpoint + ", mBody=" + body + ", mSessionId=" + sessionId + ", mEventType=" + eventType + "]";
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(this.eventId);
        out.writeString(this.endpoint);
        out.writeString(this.body);
        out.writeString(this.sessionId);
        out.writeInt(this.eventType);
    }
}
