/*
 * Command of type 8 that holds text, extra data and a category pair. buildMessage copies the two
 * ints unconditionally, and each string only when it is non-null, into an ImProtos.SendText, then
 * wraps it in an ImRequest with code 8.
 */
package cn.jpush.proto.common.imcommands;

import cn.jpush.im.proto.ImProtos;
import com.google.gson.jpush.annotations.Expose;

public class SendTextCommand extends ImCommand {

    @Expose
    String text;

    @Expose
    String extra;

    @Expose
    int category;

    @Expose
    int subCategory;

    public SendTextCommand(String text, String extra, long packetId, long timestamp) {
        this.type = 8;
        this.packetId = packetId;
        this.timestamp = timestamp;
        this.text = text;
        this.extra = extra;
        // The constructor fixes category at 1 and subCategory at 3, and no setter in the class
        // changes them.
        this.category = 1;
        this.subCategory = 3;
    }

    @Override
    protected final ImRequest buildMessage(long cmdId, String token) {
        ImProtos.SendText.Builder bodyBuilder = ImProtos.SendText.newBuilder()
                .setCategory(category)
                .setSubCategory(subCategory);

        // Text and extra are each passed through b.a before being set; a null one leaves that
        // field unset in the body.
        if (text != null) {
            bodyBuilder.setText(com.google.protobuf.jpush.b.a(text));
        }

        if (extra != null) {
            bodyBuilder.setExtra(com.google.protobuf.jpush.b.a(extra));
        }

        return new ImRequest(8, cmdId, token, bodyBuilder.build());
    }

    public final String getText() {
        return text;
    }

    public final String getExtra() {
        return extra;
    }

    public final int getCategory() {
        return category;
    }

    public final int getSubCategory() {
        return subCategory;
    }
}
