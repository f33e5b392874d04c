/*
 * Two channel kinds, each tagged with the int that getTypeValue returns.
 */
package jaldalix.optional.cloudgame;

public enum ChannelType {

    CHANNEL_SELF(1),
    CHANNEL_OK(2),
    ;

    int mTypeValue;

    ChannelType(int typeValue) {
        mTypeValue = typeValue;
    }

    /**
     * Only 1 maps to CHANNEL_SELF; any other value, such as 2, 0 or -1, yields CHANNEL_OK.
     */
    static public ChannelType fromValue(int typeValue) {
        if (typeValue == 1) {
            return CHANNEL_SELF;
        }
        return CHANNEL_OK;
    }

    @Override
    public String toString() {
        return "ChannelType{" +
                "Type=" + mTypeValue +
                '}';
    }

    public int getTypeValue() {
        return mTypeValue;
    }
}
