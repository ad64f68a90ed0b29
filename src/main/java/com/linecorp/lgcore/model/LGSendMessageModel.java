/*
 * Immutable holder for a message to a list of users, with a template id and four string maps for
 * the message parts. AutoValue keeps the list and the maps that are passed in, so later changes to
 * them show through the model.
 */
package com.linecorp.lgcore.model;

import com.google.auto.value.AutoValue;
import java.util.List;
import java.util.Map;

@AutoValue
public abstract class LGSendMessageModel {
    public static LGSendMessageModel create(List<String> userIds, String templateId, Map<String, String> msg, Map<String, String> subMsg, Map<String, String> altMsg, Map<String, String> linkMsg) {
        return new AutoValue_LGSendMessageModel(userIds, templateId, msg, subMsg, altMsg, linkMsg);
    }

    public abstract List<String> userIds();

    public abstract String templateId();

    public abstract Map<String, String> msg();

    public abstract Map<String, String> subMsg();

    public abstract Map<String, String> altMsg();

    public abstract Map<String, String> linkMsg();
}
