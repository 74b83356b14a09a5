/*
 * Defines one protobuf message type, TrackInfo, with seven optional fields: an unsigned sport
 * number, a comment string and five boolean flags. A TrackInfo is built in one of two ways: PARSER
 * runs the private parsing constructor over wire bytes, or a Builder is filled and build or
 * buildPartial copies its values and presence bits into a new message. Both the message and its
 * builder record presence in a bit mask with one bit per field, and only fields whose bit is set
 * are written or counted in the size. The outer class's static block builds the descriptor and the
 * field accessor table that the library's reflection-based code reads.
 */
package com.dorrador.tracknblog.proto;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;

/**
 * Holder for the message types and descriptors; its private constructor prevents instances, so it
 * is used only through its static members and nested types.
 */
public final class TrackInfoProto {
    private TrackInfoProto() {
    }

    /**
     * Adds nothing to the registry, since no extension is defined in this file.
     */
    public static void registerAllExtensions(ExtensionRegistry registry) {
    }

    /**
     * Read-only view shared by TrackInfo and its Builder, so callers can read fields from either
     * one. For each field, hasX reports whether the field was set, while getX returns the stored
     * value, or the default (0, empty string or false) when it is unset.
     */
    public interface TrackInfoOrBuilder
            extends MessageOrBuilder {

        // optional uint32 sport = 1;
        boolean hasSport();

        int getSport();

        // optional string comment = 2;
        boolean hasComment();

        String getComment();

        /**
         * Gives the comment as UTF-8 bytes, the form that writeTo serializes.
         */
        ByteString getCommentBytes();

        // optional bool public = 3;
        boolean hasPublic();

        boolean getPublic();

        // optional bool facebook = 4;
        boolean hasFacebook();

        boolean getFacebook();

        // optional bool google = 5;
        boolean hasGoogle();

        boolean getGoogle();

        // optional bool twitter = 6;
        boolean hasTwitter();

        boolean getTwitter();

        // optional bool live = 7;
        boolean hasLive();

        boolean getLive();
    }

    /**
     * Message whose fields are assigned only by the parsing constructor or by
     * Builder.buildPartial. After that, only the lazy String/ByteString form of comment_ and the
     * two memo caches change.
     */
    public static final class TrackInfo extends
            GeneratedMessage
            implements TrackInfoOrBuilder {
        // Use TrackInfo.newBuilder() to construct.
        private TrackInfo(GeneratedMessage.Builder<?> builder) {
            super(builder);
            // Only the unknown fields are taken here; buildPartial assigns the known fields and
            // the presence mask right after this constructor returns.
            this.unknownFields = builder.getUnknownFields();
        }

        private TrackInfo(boolean noInit) {
            // Used only for the default instance, which starts with an empty unknown-field set;
            // the static block then gives it default values through initFields.
            this.unknownFields = UnknownFieldSet.getDefaultInstance();
        }

        /**
         * Shared message with every field at its default and no presence bit set;
         * Builder.mergeFrom compares against it by identity to skip work.
         */
        private static final TrackInfo defaultInstance;

        public static TrackInfo getDefaultInstance() {
            return defaultInstance;
        }

        public TrackInfo getDefaultInstanceForType() {
            return defaultInstance;
        }

        /**
         * Tags read from the wire that this type does not handle; they are kept so writeTo can
         * write them back out after the known fields.
         */
        private final UnknownFieldSet unknownFields;

        @Override
        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        private TrackInfo(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            // Defaults are set first, so any field that does not appear in the input keeps its
            // default value.
            initFields();
            UnknownFieldSet.Builder unknownFields =
                    UnknownFieldSet.newBuilder();
            try {
                boolean done = false;
                while (!done) {
                    // readTag returns 0 at the end of input, which ends the loop. A tag packs
                    // field number and wire type as number*8+type, so field 1 as a varint is 8 and
                    // field 2 as length-delimited bytes is 18.
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        default: {
                            // Unhandled tags go into unknownFields; a false result means an
                            // end-group tag was read, which also ends this message.
                            if (!parseUnknownField(input, unknownFields,
                                    extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                        }
                        case 8: {
                            // The presence bit is set as well as the value, so hasSport is true
                            // even when the wire value is 0.
                            bitField0_ |= 0x00000001;
                            sport_ = input.readUInt32();
                            break;
                        }
                        case 18: {
                            bitField0_ |= 0x00000002;
                            // The comment is kept as raw bytes here; getComment decodes them later
                            // and caches the String only if the bytes are valid UTF-8.
                            comment_ = input.readBytes();
                            break;
                        }
                        // Fields 3 to 7 are booleans sent as varints (wire type 0), so their tags
                        // are 24, 32, 40, 48 and 56.
                        case 24: {
                            bitField0_ |= 0x00000004;
                            public_ = input.readBool();
                            break;
                        }
                        case 32: {
                            bitField0_ |= 0x00000008;
                            facebook_ = input.readBool();
                            break;
                        }
                        case 40: {
                            bitField0_ |= 0x00000010;
                            google_ = input.readBool();
                            break;
                        }
                        case 48: {
                            bitField0_ |= 0x00000020;
                            twitter_ = input.readBool();
                            break;
                        }
                        case 56: {
                            bitField0_ |= 0x00000040;
                            live_ = input.readBool();
                            break;
                        }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                // The partly filled message is attached so Builder.mergeFrom can still merge the
                // fields read before the error.
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                // Other I/O errors are wrapped so callers see one exception type, again carrying
                // the partial message.
                throw new InvalidProtocolBufferException(
                        e.getMessage()).setUnfinishedMessage(this);
            } finally {
                // Runs on both success and failure, so even a partial message gets the unknown
                // fields collected so far.
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }
        }

        public static final Descriptors.Descriptor
        getDescriptor() {
            // Returns the message descriptor that the outer class's static block set up.
            return TrackInfoProto.internal_static_TrackInfo_descriptor;
        }

        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            // The table links the field names listed in the static block to the accessor methods
            // of this class and of Builder; the first call binds them and later calls reuse them.
            return TrackInfoProto.internal_static_TrackInfo_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            TrackInfo.class, Builder.class);
        }

        /**
         * Every static parseFrom and parseDelimitedFrom method goes through this object, and its
         * parsePartialFrom just runs the parsing constructor.
         */
        public static Parser<TrackInfo> PARSER =
                new AbstractParser<TrackInfo>() {
                    public TrackInfo parsePartialFrom(
                            CodedInputStream input,
                            ExtensionRegistryLite extensionRegistry)
                            throws InvalidProtocolBufferException {
                        return new TrackInfo(input, extensionRegistry);
                    }
                };

        @Override
        public Parser<TrackInfo> getParserForType() {
            return PARSER;
        }

        /**
         * Presence mask: 0x01 sport, 0x02 comment, 0x04 public, 0x08 facebook, 0x10 google, 0x20
         * twitter, 0x40 live.
         */
        private int bitField0_;
        // optional uint32 sport = 1;
        public static final int SPORT_FIELD_NUMBER = 1;
        private int sport_;

        public boolean hasSport() {
            return ((bitField0_ & 0x00000001) == 0x00000001);
        }

        public int getSport() {
            return sport_;
        }

        // optional string comment = 2;
        public static final int COMMENT_FIELD_NUMBER = 2;
        /**
         * Holds either a String or a ByteString; each getter makes the form it needs on demand and
         * may store it back.
         */
        private Object comment_;

        public boolean hasComment() {
            return ((bitField0_ & 0x00000002) == 0x00000002);
        }

        /**
         * Example: bytes that are valid UTF-8 are decoded once and replaced by the String, so
         * later calls return it directly. Invalid bytes are decoded again on every call and kept
         * as they are, so writeTo still writes the original bytes.
         */
        public String getComment() {
            Object ref = comment_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                if (bs.isValidUtf8()) {
                    comment_ = s;
                }
                return s;
            }
        }

        /**
         * A String comment is encoded to UTF-8 once and the bytes replace it. writeTo and
         * getSerializedSize both call this, so after serialization comment_ holds bytes.
         */
        public ByteString
        getCommentBytes() {
            Object ref = comment_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                comment_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        // optional bool public = 3;
        public static final int PUBLIC_FIELD_NUMBER = 3;
        private boolean public_;

        public boolean hasPublic() {
            return ((bitField0_ & 0x00000004) == 0x00000004);
        }

        public boolean getPublic() {
            return public_;
        }

        // optional bool facebook = 4;
        public static final int FACEBOOK_FIELD_NUMBER = 4;
        private boolean facebook_;

        public boolean hasFacebook() {
            return ((bitField0_ & 0x00000008) == 0x00000008);
        }

        public boolean getFacebook() {
            return facebook_;
        }

        // optional bool google = 5;
        public static final int GOOGLE_FIELD_NUMBER = 5;
        private boolean google_;

        public boolean hasGoogle() {
            return ((bitField0_ & 0x00000010) == 0x00000010);
        }

        public boolean getGoogle() {
            return google_;
        }

        // optional bool twitter = 6;
        public static final int TWITTER_FIELD_NUMBER = 6;
        private boolean twitter_;

        public boolean hasTwitter() {
            return ((bitField0_ & 0x00000020) == 0x00000020);
        }

        public boolean getTwitter() {
            return twitter_;
        }

        // optional bool live = 7;
        public static final int LIVE_FIELD_NUMBER = 7;
        private boolean live_;

        public boolean hasLive() {
            return ((bitField0_ & 0x00000040) == 0x00000040);
        }

        public boolean getLive() {
            return live_;
        }

        /**
         * Resets the values only, not bitField0_, so the has-methods stay false for these fields.
         */
        private void initFields() {
            sport_ = 0;
            comment_ = "";
            public_ = false;
            facebook_ = false;
            google_ = false;
            twitter_ = false;
            live_ = false;
        }

        /**
         * Cache for isInitialized: -1 means not yet computed, 1 means true and 0 means false.
         */
        private byte memoizedIsInitialized = -1;

        /**
         * No field is checked, so the first call stores 1 and every call returns true.
         */
        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized == 1) {
                return true;
            }
            if (isInitialized == 0) {
                return false;
            }

            memoizedIsInitialized = 1;
            return true;
        }

        public void writeTo(CodedOutputStream output)
                throws IOException {
            // Fills the size cache before any bytes are written.
            getSerializedSize();
            // Fields are written in field-number order, and only those whose presence bit is set.
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                output.writeUInt32(1, sport_);
            }
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
                output.writeBytes(2, getCommentBytes());
            }
            if (((bitField0_ & 0x00000004) == 0x00000004)) {
                output.writeBool(3, public_);
            }
            if (((bitField0_ & 0x00000008) == 0x00000008)) {
                output.writeBool(4, facebook_);
            }
            if (((bitField0_ & 0x00000010) == 0x00000010)) {
                output.writeBool(5, google_);
            }
            if (((bitField0_ & 0x00000020) == 0x00000020)) {
                output.writeBool(6, twitter_);
            }
            if (((bitField0_ & 0x00000040) == 0x00000040)) {
                output.writeBool(7, live_);
            }
            // Unknown fields kept from parsing are written last, after every known field.
            getUnknownFields().writeTo(output);
        }

        /**
         * Size cache, where -1 means not yet computed; the values it counts do not change after
         * build, so one computation is enough.
         */
        private int memoizedSerializedSize = -1;

        /**
         * Example: a message with only sport set to 5 and no unknown fields needs one tag byte
         * plus one varint byte, so the result is 2. Each set boolean field adds exactly 2 bytes.
         */
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) {
                return size;
            }

            size = 0;
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                size += CodedOutputStream
                        .computeUInt32Size(1, sport_);
            }
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
                size += CodedOutputStream
                        .computeBytesSize(2, getCommentBytes());
            }
            if (((bitField0_ & 0x00000004) == 0x00000004)) {
                size += CodedOutputStream
                        .computeBoolSize(3, public_);
            }
            if (((bitField0_ & 0x00000008) == 0x00000008)) {
                size += CodedOutputStream
                        .computeBoolSize(4, facebook_);
            }
            if (((bitField0_ & 0x00000010) == 0x00000010)) {
                size += CodedOutputStream
                        .computeBoolSize(5, google_);
            }
            if (((bitField0_ & 0x00000020) == 0x00000020)) {
                size += CodedOutputStream
                        .computeBoolSize(6, twitter_);
            }
            if (((bitField0_ & 0x00000040) == 0x00000040)) {
                size += CodedOutputStream
                        .computeBoolSize(7, live_);
            }
            size += getUnknownFields().getSerializedSize();
            memoizedSerializedSize = size;
            return size;
        }

        private static final long serialVersionUID = 0L;

        /**
         * Java serialization writes whatever object the library's writeReplace returns in place of
         * this message.
         */
        @Override
        protected Object writeReplace()
                throws ObjectStreamException {
            return super.writeReplace();
        }

        /**
         * Every parse overload delegates to PARSER; the registry variants only pass the registry
         * along, and malformed input fails with InvalidProtocolBufferException.
         */
        public static TrackInfo parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static TrackInfo parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static TrackInfo parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static TrackInfo parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static TrackInfo parseFrom(InputStream input)
                throws IOException {
            return PARSER.parseFrom(input);
        }

        public static TrackInfo parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return PARSER.parseFrom(input, extensionRegistry);
        }

        /**
         * Reads a varint length prefix and then exactly that many bytes, so several messages can
         * be read one after another from the same stream.
         */
        public static TrackInfo parseDelimitedFrom(InputStream input)
                throws IOException {
            return PARSER.parseDelimitedFrom(input);
        }

        public static TrackInfo parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return PARSER.parseDelimitedFrom(input, extensionRegistry);
        }

        public static TrackInfo parseFrom(
                CodedInputStream input)
                throws IOException {
            return PARSER.parseFrom(input);
        }

        public static TrackInfo parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return PARSER.parseFrom(input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return Builder.create();
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        /**
         * Starts a builder that holds copies of the prototype's set fields and unknown fields;
         * toBuilder uses this to edit a copy of an existing message.
         */
        public static Builder newBuilder(TrackInfo prototype) {
            return newBuilder().mergeFrom(prototype);
        }

        public Builder toBuilder() {
            return newBuilder(this);
        }

        /**
         * Called by the library when this message is nested inside a parent builder, so changes
         * made here can be reported to that parent.
         */
        @Override
        protected Builder newBuilderForType(
                BuilderParent parent) {
            return new Builder(parent);
        }

        /**
         * Mutable counterpart of TrackInfo with its own presence mask in the same layout. Each
         * setter sets a bit and calls onChanged, and each clear method removes the bit and
         * restores the default.
         */
        public static final class Builder extends
                GeneratedMessage.Builder<Builder>
                implements TrackInfoOrBuilder {
            public static final Descriptors.Descriptor
            getDescriptor() {
                return TrackInfoProto.internal_static_TrackInfo_descriptor;
            }

            protected FieldAccessorTable
            internalGetFieldAccessorTable() {
                return TrackInfoProto.internal_static_TrackInfo_fieldAccessorTable
                        .ensureFieldAccessorsInitialized(
                                TrackInfo.class, Builder.class);
            }

            // Construct using TrackInfo.newBuilder()
            private Builder() {
                maybeForceBuilderInitialization();
            }

            private Builder(
                    BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if (GeneratedMessage.alwaysUseFieldBuilders) {
                }
            }

            private static Builder create() {
                return new Builder();
            }

            /**
             * super.clear() drops the unknown fields, and every value and presence bit is then
             * reset, so building right after clear gives a message with nothing set.
             */
            public Builder clear() {
                super.clear();
                sport_ = 0;
                bitField0_ = (bitField0_ & ~0x00000001);
                comment_ = "";
                bitField0_ = (bitField0_ & ~0x00000002);
                public_ = false;
                bitField0_ = (bitField0_ & ~0x00000004);
                facebook_ = false;
                bitField0_ = (bitField0_ & ~0x00000008);
                google_ = false;
                bitField0_ = (bitField0_ & ~0x00000010);
                twitter_ = false;
                bitField0_ = (bitField0_ & ~0x00000020);
                live_ = false;
                bitField0_ = (bitField0_ & ~0x00000040);
                return this;
            }

            /**
             * Copies by building a partial message from this builder and merging it into a new
             * one, so later setters on either builder do not affect the other.
             */
            public Builder clone() {
                return create().mergeFrom(buildPartial());
            }

            public Descriptors.Descriptor
            getDescriptorForType() {
                return TrackInfoProto.internal_static_TrackInfo_descriptor;
            }

            public TrackInfo getDefaultInstanceForType() {
                return TrackInfo.getDefaultInstance();
            }

            /**
             * Throws only if isInitialized is false, which never happens for this message, so
             * build gives the same result as buildPartial.
             */
            public TrackInfo build() {
                TrackInfo result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            /**
             * Values are copied for every field, set or not, but presence bits only for set
             * fields; unset builder fields hold defaults, so the copied values match. Example:
             * after setSport(3) alone, the result has bitField0_ 0x01, sport_ 3 and every other
             * field at its default.
             */
            public TrackInfo buildPartial() {
                TrackInfo result = new TrackInfo(this);
                int from_bitField0_ = bitField0_;
                int to_bitField0_ = 0;
                if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
                    to_bitField0_ |= 0x00000001;
                }
                result.sport_ = sport_;
                if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
                    to_bitField0_ |= 0x00000002;
                }
                result.comment_ = comment_;
                if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
                    to_bitField0_ |= 0x00000004;
                }
                result.public_ = public_;
                if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
                    to_bitField0_ |= 0x00000008;
                }
                result.facebook_ = facebook_;
                if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
                    to_bitField0_ |= 0x00000010;
                }
                result.google_ = google_;
                if (((from_bitField0_ & 0x00000020) == 0x00000020)) {
                    to_bitField0_ |= 0x00000020;
                }
                result.twitter_ = twitter_;
                if (((from_bitField0_ & 0x00000040) == 0x00000040)) {
                    to_bitField0_ |= 0x00000040;
                }
                result.live_ = live_;
                result.bitField0_ = to_bitField0_;
                onBuilt();
                return result;
            }

            /**
             * A TrackInfo takes the typed path below; any other Message goes to the library's
             * reflection-based merge, which matches fields by descriptor.
             */
            public Builder mergeFrom(Message other) {
                if (other instanceof TrackInfo) {
                    return mergeFrom((TrackInfo) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            /**
             * Each field set in other overwrites this builder's value, fields unset in other leave
             * it untouched, and unknown fields are combined. Example: merging a message with sport
             * 2 into a builder with sport 1 and live true gives sport 2 and live true.
             */
            public Builder mergeFrom(TrackInfo other) {
                // The default instance has nothing set, so merging it would change nothing; the
                // check is by identity, not by content.
                if (other == TrackInfo.getDefaultInstance()) {
                    return this;
                }
                if (other.hasSport()) {
                    setSport(other.getSport());
                }
                if (other.hasComment()) {
                    // comment_ is copied in whatever form other holds, String or ByteString,
                    // without converting it.
                    bitField0_ |= 0x00000002;
                    comment_ = other.comment_;
                    onChanged();
                }
                if (other.hasPublic()) {
                    setPublic(other.getPublic());
                }
                if (other.hasFacebook()) {
                    setFacebook(other.getFacebook());
                }
                if (other.hasGoogle()) {
                    setGoogle(other.getGoogle());
                }
                if (other.hasTwitter()) {
                    setTwitter(other.getTwitter());
                }
                if (other.hasLive()) {
                    setLive(other.getLive());
                }
                this.mergeUnknownFields(other.getUnknownFields());
                return this;
            }

            /**
             * The builder has no field to check, so it always reports true.
             */
            public final boolean isInitialized() {
                return true;
            }

            /**
             * Parses a whole message from input and merges it in. If parsing fails, the finally
             * block still merges the fields read before the error, and then the exception is
             * rethrown.
             */
            public Builder mergeFrom(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                TrackInfo parsedMessage = null;
                try {
                    parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    // The parsing constructor attached this partly filled message when it rethrew.
                    parsedMessage = (TrackInfo) e.getUnfinishedMessage();
                    throw e;
                } finally {
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            /**
             * Same bit layout as the message's bitField0_; buildPartial copies the set bits
             * across.
             */
            private int bitField0_;

            // optional uint32 sport = 1;
            private int sport_;

            public boolean hasSport() {
                return ((bitField0_ & 0x00000001) == 0x00000001);
            }

            public int getSport() {
                return sport_;
            }

            public Builder setSport(int value) {
                bitField0_ |= 0x00000001;
                sport_ = value;
                onChanged();
                return this;
            }

            public Builder clearSport() {
                bitField0_ = (bitField0_ & ~0x00000001);
                sport_ = 0;
                onChanged();
                return this;
            }

            // optional string comment = 2;
            private Object comment_ = "";

            public boolean hasComment() {
                return ((bitField0_ & 0x00000002) == 0x00000002);
            }

            /**
             * Same lazy conversion as the message's getComment: a valid UTF-8 ByteString is
             * replaced by its decoded String.
             */
            public String getComment() {
                Object ref = comment_;
                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString) ref;
                    String s = bs.toStringUtf8();
                    if (bs.isValidUtf8()) {
                        comment_ = s;
                    }
                    return s;
                } else {
                    return (String) ref;
                }
            }

            public ByteString
            getCommentBytes() {
                Object ref = comment_;
                if (ref instanceof String) {
                    ByteString b =
                            ByteString.copyFromUtf8(
                                    (String) ref);
                    comment_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            /**
             * Null is rejected with NullPointerException; an empty string still sets the presence
             * bit, so it is serialized as an empty field.
             */
            public Builder setComment(
                    String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000002;
                comment_ = value;
                onChanged();
                return this;
            }

            public Builder clearComment() {
                bitField0_ = (bitField0_ & ~0x00000002);
                // Takes the default instance's comment, which initFields set to the empty string.
                comment_ = getDefaultInstance().getComment();
                onChanged();
                return this;
            }

            /**
             * Stores the bytes without a UTF-8 check; getComment later decodes them and keeps the
             * bytes as they are if they are not valid UTF-8.
             */
            public Builder setCommentBytes(
                    ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000002;
                comment_ = value;
                onChanged();
                return this;
            }

            // optional bool public = 3;
            private boolean public_;

            public boolean hasPublic() {
                return ((bitField0_ & 0x00000004) == 0x00000004);
            }

            public boolean getPublic() {
                return public_;
            }

            /**
             * Setting false still sets the presence bit, so the field is written out; only
             * clearPublic makes hasPublic false again. The other boolean setters follow the same
             * rule.
             */
            public Builder setPublic(boolean value) {
                bitField0_ |= 0x00000004;
                public_ = value;
                onChanged();
                return this;
            }

            public Builder clearPublic() {
                bitField0_ = (bitField0_ & ~0x00000004);
                public_ = false;
                onChanged();
                return this;
            }

            // optional bool facebook = 4;
            private boolean facebook_;

            public boolean hasFacebook() {
                return ((bitField0_ & 0x00000008) == 0x00000008);
            }

            public boolean getFacebook() {
                return facebook_;
            }

            public Builder setFacebook(boolean value) {
                bitField0_ |= 0x00000008;
                facebook_ = value;
                onChanged();
                return this;
            }

            public Builder clearFacebook() {
                bitField0_ = (bitField0_ & ~0x00000008);
                facebook_ = false;
                onChanged();
                return this;
            }

            // optional bool google = 5;
            private boolean google_;

            public boolean hasGoogle() {
                return ((bitField0_ & 0x00000010) == 0x00000010);
            }

            public boolean getGoogle() {
                return google_;
            }

            public Builder setGoogle(boolean value) {
                bitField0_ |= 0x00000010;
                google_ = value;
                onChanged();
                return this;
            }

            public Builder clearGoogle() {
                bitField0_ = (bitField0_ & ~0x00000010);
                google_ = false;
                onChanged();
                return this;
            }

            // optional bool twitter = 6;
            private boolean twitter_;

            public boolean hasTwitter() {
                return ((bitField0_ & 0x00000020) == 0x00000020);
            }

            public boolean getTwitter() {
                return twitter_;
            }

            public Builder setTwitter(boolean value) {
                bitField0_ |= 0x00000020;
                twitter_ = value;
                onChanged();
                return this;
            }

            public Builder clearTwitter() {
                bitField0_ = (bitField0_ & ~0x00000020);
                twitter_ = false;
                onChanged();
                return this;
            }

            // optional bool live = 7;
            private boolean live_;

            public boolean hasLive() {
                return ((bitField0_ & 0x00000040) == 0x00000040);
            }

            public boolean getLive() {
                return live_;
            }

            public Builder setLive(boolean value) {
                bitField0_ |= 0x00000040;
                live_ = value;
                onChanged();
                return this;
            }

            public Builder clearLive() {
                bitField0_ = (bitField0_ & ~0x00000040);
                live_ = false;
                onChanged();
                return this;
            }
        }

        static {
            // Created with the no-init constructor and then given default values; it has no
            // presence bit set, so it serializes to zero bytes.
            defaultInstance = new TrackInfo(true);
            defaultInstance.initFields();
        }
    }

    /**
     * Both are assigned once in the static block below, and TrackInfo and Builder read them
     * through getDescriptor and internalGetFieldAccessorTable.
     */
    private static final Descriptors.Descriptor
            internal_static_TrackInfo_descriptor;
    private static
    GeneratedMessage.FieldAccessorTable
            internal_static_TrackInfo_fieldAccessorTable;

    public static Descriptors.FileDescriptor
    getDescriptor() {
        return descriptor;
    }

    private static Descriptors.FileDescriptor
            descriptor;

    static {
        // Serialized descriptor for the message type, split across string literals and passed to
        // the library unchanged.
        String[] descriptorData = {
                "\n\024TrackInfoProto.proto\"|\n\tTrackInfo\022\r\n\005spo" +
                        "rt\030\001 \001(\r\022\017\n\007comment\030\002 \001(\t\022\016\n\006public\030\003 \001(" +
                        "\010\022\020\n\010facebook\030\004 \001(\010\022\016\n\006google\030\005 \001(\010\022\017\n\007tw" +
                        "itter\030\006 \001(\010\022\f\n\004live\030\007 \001(\010"
        };
        // The library calls this with the built FileDescriptor; it stores the result in descriptor
        // and returns null, so no extension registry is supplied.
        Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
                new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
                    public ExtensionRegistry assignDescriptors(
                            Descriptors.FileDescriptor root) {
                        descriptor = root;
                        return null;
                    }
                };
        // The empty array means this descriptor is built without depending on any other descriptor
        // file.
        Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData,
                new Descriptors.FileDescriptor[]{
                }, assigner);
        // Message type 0 of the built file is the descriptor that TrackInfo and Builder return.
        internal_static_TrackInfo_descriptor =
                getDescriptor().getMessageTypes().get(0);
        // The names follow field-number order and must match the accessor suffixes (hasSport,
        // getSport, setSport and so on) so the table can find those methods by reflection.
        internal_static_TrackInfo_fieldAccessorTable = new
                GeneratedMessage.FieldAccessorTable(
                internal_static_TrackInfo_descriptor,
                new String[]{"Sport", "Comment", "Public", "Facebook", "Google", "Twitter", "Live"});
    }
}
