/*
 * Parses a sync reply body into geofences to add, ids to remove, ids the device is inside, and
 * campaign messages. All of these are filled once in the constructor and exposed through getters
 * that return the lists themselves. Parsing runs in a fixed order (plus, minus, in, then messages)
 * and stops at the first exception of any kind, which is swallowed. The lists then hold only what
 * was read before that point, while the raw text is kept either way.
 */
package app.engagement.network.response;

import com.dorvofen.engagement.entities.EventType;
import com.dorvofen.engagement.entities.Geozone;
import com.dorvofen.engagement.entities.Message;
import com.dorvofen.engagement.entities.MessageMetadata;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncResponse {

    /**
     * Kept exactly as received, even when parsing fails.
     */
    private final String rawJson;
    private final List<Geozone> geozones = new ArrayList<>();
    private final List<Long> minusIds = new ArrayList<>();
    private final List<Long> inIds = new ArrayList<>();
    private final List<Message> messages = new ArrayList<>();

    public SyncResponse(String json) {
        rawJson = json;

        try {

            JSONObject responseJson = new JSONObject(json);
            // geoFences and each of its plus, minus and in arrays are required; a missing one ends
            // parsing before any message is read.
            JSONObject geoZoneJson = responseJson.getJSONObject("geoFences");


            // Geo zones
            JSONArray plusJson = geoZoneJson.getJSONArray("plus");
            for (int i = 0; i < plusJson.length(); i++) {
                // parseGeozone returns null for a zone with missing or mistyped fields, and that
                // null is still added, so the list can hold null entries.
                Geozone geozone = parseGeozone(plusJson.getJSONObject(i));
                geozones.add(geozone);
            }

            JSONArray minusJson = geoZoneJson.getJSONArray("minus");
            for (int i = 0; i < minusJson.length(); i++) {
                minusIds.add(minusJson.getLong(i));
            }

            JSONArray inJson = geoZoneJson.getJSONArray("in");
            for (int i = 0; i < inJson.length(); i++) {
                inIds.add(inJson.getLong(i));
            }

            // Messages

            JSONArray messageJson = responseJson.getJSONArray("messages");

            for (int i = 0; i < messageJson.length(); i++) {
                JSONObject jsonObject = messageJson.getJSONObject(i);
                Message.Builder builder = Message.builder();

                // campaignId is the only required message field. Optional sections are checked
                // with has() before being read, but inside a present notification or promotion
                // both title and message must exist.
                builder.setCampaignId(jsonObject.getLong("campaignId"));

                if (jsonObject.has("campaignType")) {
                    builder.setCampaignType(jsonObject.getString("campaignType"));
                }

                if (jsonObject.has("notification")) {
                    JSONObject notification = jsonObject.getJSONObject("notification");
                    builder.setNotificationTitle(notification.getString("title"));
                    builder.setNotificationMessage(notification.getString("message"));
                }
                if (jsonObject.has("promotion")) {
                    JSONObject promotion = jsonObject.getJSONObject("promotion");
                    builder.setPromotionTitle(promotion.getString("title"));
                    builder.setPromotionMessage(promotion.getString("message"));
                }
                if (jsonObject.has("messageMetadata")) {
                    JSONObject metadata = jsonObject.getJSONObject("messageMetadata");

                    List<MessageMetadata> metadataList = new ArrayList<>();

                    Iterator<String> keys = metadata.keys();

                    while (keys.hasNext()) {
                        String key = keys.next();
                        MessageMetadata.Builder mBuilder = MessageMetadata.builder();
                        // Each metadata entry repeats the message's campaignId. Example:
                        // {"a":"1","b":"2"} under campaign 7 gives two entries, (7,a,1) and
                        // (7,b,2), in keys() order.
                        mBuilder.setCampaignId(jsonObject.getLong("campaignId"));
                        mBuilder.setKey(key);
                        mBuilder.setValue(metadata.getString(key));

                        metadataList.add(mBuilder.build());
                    }
                    builder.setMetadata(metadataList);
                }

                // Extras are flagged by the presence of the keys alone, even when metadata is an
                // empty object.
                if(jsonObject.has("promotion") || jsonObject.has("messageMetadata")) {
                    builder.setHasExtras(true);
                }
                // The received time is the moment this object is parsed, not a value from the
                // server.
                builder.setReceivedTime(System.currentTimeMillis());

                messages.add(builder.build());
            }
        } catch (Exception e) {
            // unable to parse or empty message
        }
    }

    /**
     * Only JSONException is caught here. An unknown validEventTypes name makes EventType.valueOf
     * throw IllegalArgumentException, which escapes to the constructor and stops all remaining
     * parsing. Coordinates and radius are narrowed from double to float.
     */
    private Geozone parseGeozone(JSONObject jsonObject) {

        try {
            JSONObject geofenceJson = jsonObject.getJSONObject("geoShape");
            JSONArray validEvents = jsonObject.getJSONArray("validEventTypes");
            List<EventType> validEventsList = new ArrayList<>();

            for (int j = 0; j < validEvents.length(); j++) {
                validEventsList.add(EventType.valueOf(validEvents.getString(j)));
            }

            JSONArray tagsJson = jsonObject.getJSONArray("tags");
            List<String> tagList = new ArrayList<>();

            for (int j = 0; j < tagsJson.length(); j++) {
                tagList.add(tagsJson.getString(j));
            }

            Geozone.Builder builder = Geozone.builder();

            builder.setLatitude((float) geofenceJson.getDouble("latitude"));
            builder.setLongitude((float) geofenceJson.getDouble("longitude"));
            builder.setRadius((float) geofenceJson.getDouble("radius"));
            builder.setType(geofenceJson.getString("type"));
            builder.setLocationCode(jsonObject.getString("locationCode"));
            builder.setId(jsonObject.getLong("id"));
            builder.setName(jsonObject.getString("name"));
            builder.setValidEventTypes(validEventsList);
            builder.setTags(tagList);
            return builder.build();
        } catch (JSONException e) {
        }
        return null;
    }

    /**
     * The getters return the internal mutable lists, so a change made by one caller is seen by
     * every callback and listener sharing this response.
     */
    public List<Long> getInIds() {
        return inIds;
    }

    public List<Long> getMinusIds() {
        return minusIds;
    }

    public List<Geozone> getGeozones() {
        return geozones;
    }

    public String getRawJson() {
        return rawJson;
    }

    public List<Message> getMessages() {
        return messages;
    }
}
