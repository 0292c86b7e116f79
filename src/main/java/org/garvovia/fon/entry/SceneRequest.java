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

  public SceneRequest(String name, String sceneBody, Date timestamp, String id, int caps, String newSrcId, String color,
      String external, Integer requestSrcId, String deviceName, String origin, long length) {
    super(timestamp, id, null, caps, newSrcId, color, external,
        requestSrcId, deviceName, origin, length);
    sceneName = name;
    this.sceneBody = sceneBody;
  }

    public SceneRequest(String name, String sceneBody, Date timestamp, String id, int caps, String newSrcId, boolean localized, String color, String external, Integer requestSrcId, String deviceName, String origin,
            String entryName, Long fileId) {
        super(id, null, caps, newSrcId, localized, color, external, requestSrcId, deviceName, origin, entryName, fileId, timestamp);
        this.sceneName = name;
    this.sceneBody = sceneBody;
        store();
  }

    public SceneRequest(String sceneName, List<MediaItem> items, Date timestamp, String id, int caps, String newSrcId,
            boolean localized, String color, String external, Integer requestSrcId, String deviceName, String origin,
            Long fileId) {
        super(id, null, caps, newSrcId, localized, color, external, requestSrcId, deviceName, origin, null,
                fileId, timestamp);
        if (!CollectionUtils.isNullOrEmpty(items)) {
            StringBuilder sb = new StringBuilder();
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
        if (StringUtils.isNotBlank(extraInfo)) {
            sb.append(escapeJs(extraInfo));
        }
        sb.append("','");
        if (StringUtils.isNotBlank(extraData)) {
            sb.append(escapeJs(extraData));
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
