/*
 * Extends a chat entry with a named scene whose body is a list of media items, each followed by a
 * separator. Scenes carry no chat id and are sent as "addScene", or as "saveScene" when save is
 * set. The scene name, extra info, sound and body are added to the entry's text and database
 * string.
 */
package org.garvovia.fon.entry;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.garvovia.fon.message.GestureMessage.EmptyMediaItem;
import org.garvovia.fon.message.GestureMessage.MediaItem;
import org.garvovia.fon.util.CollectionUtils;
import org.garvovia.fon.util.StringUtils;

public class SceneRequest extends EntryRequest {

  public boolean save = false;

  private String sceneName;

  private String sceneBody;

  /**
   * Unlike the other two constructors, this one, for an entry with a stored row id, does not call
   * store().
   */
  public SceneRequest(String sceneName, String sceneBody, Date date, String userId, int status, String text, String styleClasses,
      String color, Integer color2, String sound, String extraInfo, long rowId) {
    super(date, userId, null, status, text, styleClasses, color,
        color2, sound, extraInfo, rowId);
    this.sceneName = sceneName;
    this.sceneBody = sceneBody;
  }

    public SceneRequest(String sceneName, String sceneBody, Date date, String userId, int status, String text, boolean remote, String styleClasses, String color, Integer color2, String sound, String extraInfo,
            String action, Long remoteTime) {
        super(userId, null, status, text, remote, styleClasses, color, color2, sound, extraInfo, action, remoteTime, date);
        this.sceneName = sceneName;
    this.sceneBody = sceneBody;
        // store() runs only after both scene fields are set, so it sees the final name and body.
        store();
  }

    public SceneRequest(String sceneName, List<MediaItem> items, Date date, String userId, int status, String text,
            boolean remote, String styleClasses, String color, Integer color2, String sound, String extraInfo,
            Long remoteTime) {
        super(userId, null, status, text, remote, styleClasses, color, color2, sound, extraInfo, null,
                remoteTime, date);
        // With null or empty items, sceneBody stays null, and getText writes it as an empty slot.
        if (!CollectionUtils.isNullOrEmpty(items)) {
            StringBuilder sb = new StringBuilder();
            // Iterating over a copy lets empty items be removed from the caller's list without a
            // ConcurrentModificationException. For example, items [A, empty, B] give the body A +
            // separator + B + separator, and the caller's list is left as [A, B].
            List<MediaItem> clone = new ArrayList<MediaItem>(items);
            for (MediaItem item : clone) {
                if (item instanceof EmptyMediaItem) {
                    items.remove(item);
                } else {
                    sb.append(item.toString());
                    sb.append("\u2628");
                }
            }
            this.sceneBody = sb.toString();
        }
        this.sceneName = sceneName;
        store();
  }

    @Override
  protected String getCommand() {
        return (save) ? "saveScene"
                : "addScene";
    }

    @Override
  public String getText() {
        StringBuilder sb = new StringBuilder(super.getText());
        sb.append("','");
        sb.append(escapeJs(sceneName));
        sb.append("','");
        // Blank extra info, sound or body still get their "','" separator, so every field keeps a
        // fixed position.
        if (StringUtils.isNotBlank(extraInfo)) {
            sb.append(escapeJs(extraInfo));
        }
        sb.append("','");
        if (StringUtils.isNotBlank(sound)) {
            sb.append(escapeJs(sound));
        }
        sb.append("','");
        if (StringUtils.isNotBlank(sceneBody)) {
            sb.append(escapeJs(sceneBody));
        }
        return sb.toString();
    }

    @Override
  protected int getEntryType() {
        return 26;
    }

    @Override
  public String toDbString() {
        return super.toDbString() + StringUtils.blankToSpace(sceneName) + "\u001d"
                + StringUtils.blankToSpace(sceneBody);
    }

    public String getSceneBody() {
        return sceneBody;
  }

}
