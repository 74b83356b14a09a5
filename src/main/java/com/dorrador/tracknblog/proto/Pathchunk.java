package com.dorrador.tracknblog.proto;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.ProtocolMessageEnum;
import com.google.protobuf.RepeatedFieldBuilder;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Pathchunk {
    private Pathchunk() {
    }

    public static void registerAllExtensions(ExtensionRegistry registry) {
    }

    public interface PathCunkConfOrBuilder extends
            MessageOrBuilder {

        boolean hasLastIndex();

        long getLastIndex();

        boolean hasSession();

        long getSession();
    }

    public static final class PathCunkConf extends GeneratedMessage implements PathCunkConfOrBuilder {
        private static final PathCunkConf defaultInstance;

        static {
            defaultInstance = new PathCunkConf(true);
            defaultInstance.initFields();
        }

        private final UnknownFieldSet unknownFields;
        private int bitField0_;
        private long lastIndex_;
        private long session_;
        private byte memoizedIsInitialized = -1;
        private int memoizedSerializedSize = -1;

        // Use PathCunkConf.newBuilder() to construct.
        private PathCunkConf(Builder builder) {
            super(builder);
            this.unknownFields = builder.getUnknownFields();
        }

        private PathCunkConf(boolean noInit) {
            this.unknownFields = UnknownFieldSet.getDefaultInstance();
        }

        private PathCunkConf(
                CodedInputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            initFields();
            UnknownFieldSet.Builder unknownFields =
                    UnknownFieldSet.newBuilder();
            try {
                boolean done = false;
                while (!done) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        default: {
                            if (!parseUnknownField(input, unknownFields,
                                    extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                        }
                        case 8: {
                            bitField0_ |= 0x00000001;
                            lastIndex_ = input.readUInt64();
                            break;
                        }
                        case 16: {
                            bitField0_ |= 0x00000002;
                            session_ = input.readUInt64();
                            break;
                        }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(
                        e.getMessage()).setUnfinishedMessage(this);
            } finally {
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }
        }

        public static final Descriptors.Descriptor
        getDescriptor() {
            return Pathchunk.internal_static_PathCunkConf_descriptor;
        }

        protected GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
            return Pathchunk.internal_static_PathCunkConf_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            PathCunkConf.class, PathCunkConf.Builder.class);
        }

        public static PathCunkConf getDefaultInstance() {
            return defaultInstance;
        }

        public static Builder newBuilder() {
            return Builder.create();
        }

        public static Builder newBuilder(PathCunkConf prototype) {
            return newBuilder().mergeFrom(prototype);
        }

        public static PathCunkConf parseFrom(ByteString data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static PathCunkConf parseFrom(
                ByteString data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static PathCunkConf parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static PathCunkConf parseFrom(
                byte[] data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static PathCunkConf parseFrom(InputStream input)
                throws IOException {
            return PARSER.parseFrom(input);
        }

        public static PathCunkConf parseFrom(
                InputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return PARSER.parseFrom(input, extensionRegistry);
        }

        public static PathCunkConf parseDelimitedFrom(InputStream input)
                throws IOException {
            return PARSER.parseDelimitedFrom(input);
        }

        public static PathCunkConf parseDelimitedFrom(InputStream input,
                                                      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return PARSER.parseDelimitedFrom(input, extensionRegistry);
        }

        public static PathCunkConf parseFrom(CodedInputStream input)
                throws IOException {
            return PARSER.parseFrom(input);
        }

        public static PathCunkConf parseFrom(
                CodedInputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return PARSER.parseFrom(input, extensionRegistry);
        }

        public static Parser<PathCunkConf> PARSER = new AbstractParser<PathCunkConf>() {
            public PathCunkConf parsePartialFrom(
                    CodedInputStream input,
                    com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException {
                return new PathCunkConf(input, extensionRegistry);
            }
        };

        public static final int LAST_INDEX_FIELD_NUMBER = 1;

        // optional uint64 last_index = 1;
        public boolean hasLastIndex() {
            return ((bitField0_ & 0x00000001) == 0x00000001);
        }

        public long getLastIndex() {
            return lastIndex_;
        }

        public static final int SESSION_FIELD_NUMBER = 2;

        // optional uint64 session = 2;
        public boolean hasSession() {
            return ((bitField0_ & 0x00000002) == 0x00000002);
        }

        public long getSession() {
            return session_;
        }

        private void initFields() {
            lastIndex_ = 0L;
            session_ = 0L;
        }

        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized != -1) return isInitialized == 1;

            memoizedIsInitialized = 1;
            return true;
        }

        public void writeTo(CodedOutputStream output)
                throws IOException {
            getSerializedSize();
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                output.writeUInt64(1, lastIndex_);
            }
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
                output.writeUInt64(2, session_);
            }
            getUnknownFields().writeTo(output);
        }

        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) return size;

            size = 0;
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                size += CodedOutputStream
                        .computeUInt64Size(1, lastIndex_);
            }
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
                size += CodedOutputStream
                        .computeUInt64Size(2, session_);
            }
            size += getUnknownFields().getSerializedSize();
            memoizedSerializedSize = size;
            return size;
        }

        private static final long serialVersionUID = 0L;

        protected Object writeReplace()
                throws ObjectStreamException {
            return super.writeReplace();
        }

        public Parser<PathCunkConf> getParserForType() {
            return PARSER;
        }

        public PathCunkConf getDefaultInstanceForType() {
            return defaultInstance;
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        public Builder toBuilder() {
            return newBuilder(this);
        }

        public final UnknownFieldSet getUnknownFields() {
            return unknownFields;
        }

        protected Builder newBuilderForType(
                BuilderParent parent) {
            Builder builder = new Builder(parent);
            return builder;
        }

        public static final class Builder extends GeneratedMessage.Builder<Builder>
                implements PathCunkConfOrBuilder {
            private int bitField0_;

            // optional uint64 last_index = 1;
            private long lastIndex_;

            // optional uint64 session = 2;
            private long session_;

            public static final Descriptors.Descriptor
            getDescriptor() {
                return Pathchunk.internal_static_PathCunkConf_descriptor;
            }

            protected FieldAccessorTable
            internalGetFieldAccessorTable() {
                return Pathchunk.internal_static_PathCunkConf_fieldAccessorTable
                        .ensureFieldAccessorsInitialized(
                                PathCunkConf.class, PathCunkConf.Builder.class);
            }

            // Construct using PathCunkConf.newBuilder()
            private Builder() {
                maybeForceBuilderInitialization();
            }

            private Builder(BuilderParent parent) {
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

            public Builder clear() {
                super.clear();
                lastIndex_ = 0L;
                bitField0_ = (bitField0_ & ~0x00000001);
                session_ = 0L;
                bitField0_ = (bitField0_ & ~0x00000002);
                return this;
            }

            public Builder clone() {
                return create().mergeFrom(buildPartial());
            }

            public Descriptors.Descriptor
            getDescriptorForType() {
                return Pathchunk.internal_static_PathCunkConf_descriptor;
            }

            public PathCunkConf getDefaultInstanceForType() {
                return PathCunkConf.getDefaultInstance();
            }

            public PathCunkConf build() {
                PathCunkConf result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            public PathCunkConf buildPartial() {
                PathCunkConf result = new PathCunkConf(this);
                int from_bitField0_ = bitField0_;
                int to_bitField0_ = 0;
                if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
                    to_bitField0_ |= 0x00000001;
                }
                result.lastIndex_ = lastIndex_;
                if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
                    to_bitField0_ |= 0x00000002;
                }
                result.session_ = session_;
                result.bitField0_ = to_bitField0_;
                onBuilt();
                return result;
            }

            public Builder mergeFrom(Message other) {
                if (other instanceof PathCunkConf) {
                    return mergeFrom((PathCunkConf) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            public Builder mergeFrom(PathCunkConf other) {
                if (other == PathCunkConf.getDefaultInstance()) return this;
                if (other.hasLastIndex()) {
                    setLastIndex(other.getLastIndex());
                }
                if (other.hasSession()) {
                    setSession(other.getSession());
                }
                this.mergeUnknownFields(other.getUnknownFields());
                return this;
            }

            public final boolean isInitialized() {
                return true;
            }

            public Builder mergeFrom(
                    CodedInputStream input,
                    com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                PathCunkConf parsedMessage = null;
                try {
                    parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (PathCunkConf) e.getUnfinishedMessage();
                    throw e;
                } finally {
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            // optional uint64 last_index = 1;
            public boolean hasLastIndex() {
                return ((bitField0_ & 0x00000001) == 0x00000001);
            }

            public long getLastIndex() {
                return lastIndex_;
            }

            public Builder setLastIndex(long value) {
                bitField0_ |= 0x00000001;
                lastIndex_ = value;
                onChanged();
                return this;
            }

            public Builder clearLastIndex() {
                bitField0_ = (bitField0_ & ~0x00000001);
                lastIndex_ = 0L;
                onChanged();
                return this;
            }

            // optional uint64 session = 2;
            public boolean hasSession() {
                return ((bitField0_ & 0x00000002) == 0x00000002);
            }

            public long getSession() {
                return session_;
            }

            public Builder setSession(long value) {
                bitField0_ |= 0x00000002;
                session_ = value;
                onChanged();
                return this;
            }

            public Builder clearSession() {
                bitField0_ = (bitField0_ & ~0x00000002);
                session_ = 0L;
                onChanged();
                return this;
            }
        }
    }

    public interface PathCunkOrBuilder extends
            MessageOrBuilder {

        // optional string id = 1;
        boolean hasId();

        String getId();

        ByteString getIdBytes();

        // optional uint64 index = 6;
        boolean hasIndex();

        long getIndex();

        // optional uint64 session = 7;
        boolean hasSession();

        long getSession();

        // optional uint32 time_base = 2;
        boolean hasTimeBase();

        int getTimeBase();

        // optional float lat_base = 3;
        boolean hasLatBase();

        float getLatBase();

        // optional float long_base = 4;
        boolean hasLongBase();

        float getLongBase();

        // optional uint32 alt_base = 5;
        boolean hasAltBase();

        int getAltBase();

        // optional uint32 h_speed = 8;
        boolean hasHSpeed();

        int getHSpeed();

        // optional sint32 v_speed = 9;
        boolean hasVSpeed();

        int getVSpeed();

        // optional uint32 packed_fields = 11;
        boolean hasPackedFields();

        int getPackedFields();

        // optional uint32 angle_div = 16 [default = 16];
        boolean hasAngleDiv();

        int getAngleDiv();

        // optional uint32 time_interval = 15 [default = 1];
        boolean hasTimeInterval();

        int getTimeInterval();

        // optional uint32 time_step = 17 [default = 1, deprecated = true];
        @Deprecated
        boolean hasTimeStep();

        @Deprecated
        int getTimeStep();

        // repeated .PathCunk.CunkPoint point = 10;
        List<PathCunk.CunkPoint>
        getPointList();

        PathCunk.CunkPoint getPoint(int index);

        int getPointCount();

        List<? extends PathCunk.CunkPointOrBuilder>
        getPointOrBuilderList();

        PathCunk.CunkPointOrBuilder getPointOrBuilder(
                int index);
    }

    public static final class PathCunk extends GeneratedMessage implements PathCunkOrBuilder {
        private static final PathCunk defaultInstance;

        static {
            defaultInstance = new PathCunk(true);
            defaultInstance.initFields();
        }

        private final UnknownFieldSet unknownFields;
        private int bitField0_;
        private Object id_;
        private long index_;
        private long session_;
        private int timeBase_;
        private float latBase_;
        private float longBase_;
        private int altBase_;
        private int hSpeed_;
        private int vSpeed_;
        private int packedFields_;
        private int angleDiv_;
        private int timeInterval_;
        private int timeStep_;
        private List<PathCunk.CunkPoint> point_;
        private byte memoizedIsInitialized = -1;
        private int memoizedSerializedSize = -1;

        // Use PathCunk.newBuilder() to construct.
        private PathCunk(Builder builder) {
            super(builder);
            this.unknownFields = builder.getUnknownFields();
        }

        private PathCunk(boolean noInit) {
            this.unknownFields = UnknownFieldSet.getDefaultInstance();
        }

        private PathCunk(
                CodedInputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            initFields();
            int mutable_bitField0_ = 0;
            UnknownFieldSet.Builder unknownFields =
                    UnknownFieldSet.newBuilder();
            try {
                boolean done = false;
                while (!done) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        default: {
                            if (!parseUnknownField(input, unknownFields,
                                    extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                        }
                        case 10: {
                            bitField0_ |= 0x00000001;
                            id_ = input.readBytes();
                            break;
                        }
                        case 16: {
                            bitField0_ |= 0x00000008;
                            timeBase_ = input.readUInt32();
                            break;
                        }
                        case 29: {
                            bitField0_ |= 0x00000010;
                            latBase_ = input.readFloat();
                            break;
                        }
                        case 37: {
                            bitField0_ |= 0x00000020;
                            longBase_ = input.readFloat();
                            break;
                        }
                        case 40: {
                            bitField0_ |= 0x00000040;
                            altBase_ = input.readUInt32();
                            break;
                        }
                        case 48: {
                            bitField0_ |= 0x00000002;
                            index_ = input.readUInt64();
                            break;
                        }
                        case 56: {
                            bitField0_ |= 0x00000004;
                            session_ = input.readUInt64();
                            break;
                        }
                        case 64: {
                            bitField0_ |= 0x00000080;
                            hSpeed_ = input.readUInt32();
                            break;
                        }
                        case 72: {
                            bitField0_ |= 0x00000100;
                            vSpeed_ = input.readSInt32();
                            break;
                        }
                        case 82: {
                            if (!((mutable_bitField0_ & 0x00002000) == 0x00002000)) {
                                point_ = new ArrayList<PathCunk.CunkPoint>();
                                mutable_bitField0_ |= 0x00002000;
                            }
                            point_.add(input.readMessage(PathCunk.CunkPoint.PARSER, extensionRegistry));
                            break;
                        }
                        case 88: {
                            bitField0_ |= 0x00000200;
                            packedFields_ = input.readUInt32();
                            break;
                        }
                        case 120: {
                            bitField0_ |= 0x00000800;
                            timeInterval_ = input.readUInt32();
                            break;
                        }
                        case 128: {
                            bitField0_ |= 0x00000400;
                            angleDiv_ = input.readUInt32();
                            break;
                        }
                        case 136: {
                            bitField0_ |= 0x00001000;
                            timeStep_ = input.readUInt32();
                            break;
                        }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(
                        e.getMessage()).setUnfinishedMessage(this);
            } finally {
                if (((mutable_bitField0_ & 0x00002000) == 0x00002000)) {
                    point_ = Collections.unmodifiableList(point_);
                }
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }
        }

        public static final Descriptors.Descriptor
        getDescriptor() {
            return Pathchunk.internal_static_PathCunk_descriptor;
        }

        protected GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
            return Pathchunk.internal_static_PathCunk_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            PathCunk.class, PathCunk.Builder.class);
        }

        public static PathCunk getDefaultInstance() {
            return defaultInstance;
        }

        public static Builder newBuilder() {
            return Builder.create();
        }

        public static Builder newBuilder(PathCunk prototype) {
            return newBuilder().mergeFrom(prototype);
        }

        public static PathCunk parseFrom(ByteString data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static PathCunk parseFrom(
                ByteString data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static PathCunk parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static PathCunk parseFrom(
                byte[] data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static PathCunk parseFrom(InputStream input)
                throws IOException {
            return PARSER.parseFrom(input);
        }

        public static PathCunk parseFrom(
                InputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return PARSER.parseFrom(input, extensionRegistry);
        }

        public static PathCunk parseDelimitedFrom(InputStream input)
                throws IOException {
            return PARSER.parseDelimitedFrom(input);
        }

        public static PathCunk parseDelimitedFrom(InputStream input,
                                                  com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return PARSER.parseDelimitedFrom(input, extensionRegistry);
        }

        public static PathCunk parseFrom(CodedInputStream input)
                throws IOException {
            return PARSER.parseFrom(input);
        }

        public static PathCunk parseFrom(
                CodedInputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return PARSER.parseFrom(input, extensionRegistry);
        }

        public static Parser<PathCunk> PARSER = new AbstractParser<PathCunk>() {
            public PathCunk parsePartialFrom(
                    CodedInputStream input,
                    com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException {
                return new PathCunk(input, extensionRegistry);
            }
        };

        public static final int ID_FIELD_NUMBER = 1;

        // optional string id = 1;
        public boolean hasId() {
            return ((bitField0_ & 0x00000001) == 0x00000001);
        }

        public String getId() {
            Object ref = id_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                if (bs.isValidUtf8()) {
                    id_ = s;
                }
                return s;
            }
        }

        public ByteString getIdBytes() {
            Object ref = id_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                id_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public static final int INDEX_FIELD_NUMBER = 6;

        // optional uint64 index = 6;
        public boolean hasIndex() {
            return ((bitField0_ & 0x00000002) == 0x00000002);
        }

        public long getIndex() {
            return index_;
        }

        public static final int SESSION_FIELD_NUMBER = 7;

        // optional uint64 session = 7;
        public boolean hasSession() {
            return ((bitField0_ & 0x00000004) == 0x00000004);
        }

        public long getSession() {
            return session_;
        }

        public static final int TIME_BASE_FIELD_NUMBER = 2;

        // optional uint32 time_base = 2;
        public boolean hasTimeBase() {
            return ((bitField0_ & 0x00000008) == 0x00000008);
        }

        public int getTimeBase() {
            return timeBase_;
        }

        public static final int LAT_BASE_FIELD_NUMBER = 3;

        // optional float lat_base = 3;
        public boolean hasLatBase() {
            return ((bitField0_ & 0x00000010) == 0x00000010);
        }

        public float getLatBase() {
            return latBase_;
        }

        public static final int LONG_BASE_FIELD_NUMBER = 4;

        // optional float long_base = 4;
        public boolean hasLongBase() {
            return ((bitField0_ & 0x00000020) == 0x00000020);
        }

        public float getLongBase() {
            return longBase_;
        }

        public static final int ALT_BASE_FIELD_NUMBER = 5;

        // optional uint32 alt_base = 5;
        public boolean hasAltBase() {
            return ((bitField0_ & 0x00000040) == 0x00000040);
        }

        public int getAltBase() {
            return altBase_;
        }

        public static final int H_SPEED_FIELD_NUMBER = 8;

        // optional uint32 h_speed = 8;
        public boolean hasHSpeed() {
            return ((bitField0_ & 0x00000080) == 0x00000080);
        }

        public int getHSpeed() {
            return hSpeed_;
        }

        public static final int V_SPEED_FIELD_NUMBER = 9;

        // optional sint32 v_speed = 9;
        public boolean hasVSpeed() {
            return ((bitField0_ & 0x00000100) == 0x00000100);
        }

        public int getVSpeed() {
            return vSpeed_;
        }

        public static final int PACKED_FIELDS_FIELD_NUMBER = 11;

        // optional uint32 packed_fields = 11;
        public boolean hasPackedFields() {
            return ((bitField0_ & 0x00000200) == 0x00000200);
        }

        public int getPackedFields() {
            return packedFields_;
        }

        public static final int ANGLE_DIV_FIELD_NUMBER = 16;

        // optional uint32 angle_div = 16 [default = 16];
        public boolean hasAngleDiv() {
            return ((bitField0_ & 0x00000400) == 0x00000400);
        }

        public int getAngleDiv() {
            return angleDiv_;
        }

        public static final int TIME_INTERVAL_FIELD_NUMBER = 15;

        // optional uint32 time_interval = 15 [default = 1];
        public boolean hasTimeInterval() {
            return ((bitField0_ & 0x00000800) == 0x00000800);
        }

        public int getTimeInterval() {
            return timeInterval_;
        }

        public static final int TIME_STEP_FIELD_NUMBER = 17;

        // optional uint32 time_step = 17 [default = 1, deprecated = true];
        @Deprecated
        public boolean hasTimeStep() {
            return ((bitField0_ & 0x00001000) == 0x00001000);
        }

        @Deprecated
        public int getTimeStep() {
            return timeStep_;
        }

        public static final int POINT_FIELD_NUMBER = 10;

        // repeated .PathCunk.CunkPoint point = 10;
        public List<PathCunk.CunkPoint> getPointList() {
            return point_;
        }

        public List<? extends PathCunk.CunkPointOrBuilder>
        getPointOrBuilderList() {
            return point_;
        }

        public int getPointCount() {
            return point_.size();
        }

        public PathCunk.CunkPoint getPoint(int index) {
            return point_.get(index);
        }

        public PathCunk.CunkPointOrBuilder getPointOrBuilder(
                int index) {
            return point_.get(index);
        }

        private void initFields() {
            id_ = "";
            index_ = 0L;
            session_ = 0L;
            timeBase_ = 0;
            latBase_ = 0F;
            longBase_ = 0F;
            altBase_ = 0;
            hSpeed_ = 0;
            vSpeed_ = 0;
            packedFields_ = 0;
            angleDiv_ = 16;
            timeInterval_ = 1;
            timeStep_ = 1;
            point_ = Collections.emptyList();
        }

        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized != -1) return isInitialized == 1;

            memoizedIsInitialized = 1;
            return true;
        }

        public void writeTo(CodedOutputStream output)
                throws IOException {
            getSerializedSize();
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                output.writeBytes(1, getIdBytes());
            }
            if (((bitField0_ & 0x00000008) == 0x00000008)) {
                output.writeUInt32(2, timeBase_);
            }
            if (((bitField0_ & 0x00000010) == 0x00000010)) {
                output.writeFloat(3, latBase_);
            }
            if (((bitField0_ & 0x00000020) == 0x00000020)) {
                output.writeFloat(4, longBase_);
            }
            if (((bitField0_ & 0x00000040) == 0x00000040)) {
                output.writeUInt32(5, altBase_);
            }
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
                output.writeUInt64(6, index_);
            }
            if (((bitField0_ & 0x00000004) == 0x00000004)) {
                output.writeUInt64(7, session_);
            }
            if (((bitField0_ & 0x00000080) == 0x00000080)) {
                output.writeUInt32(8, hSpeed_);
            }
            if (((bitField0_ & 0x00000100) == 0x00000100)) {
                output.writeSInt32(9, vSpeed_);
            }
            for (int i = 0; i < point_.size(); i++) {
                output.writeMessage(10, point_.get(i));
            }
            if (((bitField0_ & 0x00000200) == 0x00000200)) {
                output.writeUInt32(11, packedFields_);
            }
            if (((bitField0_ & 0x00000800) == 0x00000800)) {
                output.writeUInt32(15, timeInterval_);
            }
            if (((bitField0_ & 0x00000400) == 0x00000400)) {
                output.writeUInt32(16, angleDiv_);
            }
            if (((bitField0_ & 0x00001000) == 0x00001000)) {
                output.writeUInt32(17, timeStep_);
            }
            getUnknownFields().writeTo(output);
        }

        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) return size;

            size = 0;
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                size += CodedOutputStream
                        .computeBytesSize(1, getIdBytes());
            }
            if (((bitField0_ & 0x00000008) == 0x00000008)) {
                size += CodedOutputStream
                        .computeUInt32Size(2, timeBase_);
            }
            if (((bitField0_ & 0x00000010) == 0x00000010)) {
                size += CodedOutputStream
                        .computeFloatSize(3, latBase_);
            }
            if (((bitField0_ & 0x00000020) == 0x00000020)) {
                size += CodedOutputStream
                        .computeFloatSize(4, longBase_);
            }
            if (((bitField0_ & 0x00000040) == 0x00000040)) {
                size += CodedOutputStream
                        .computeUInt32Size(5, altBase_);
            }
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
                size += CodedOutputStream
                        .computeUInt64Size(6, index_);
            }
            if (((bitField0_ & 0x00000004) == 0x00000004)) {
                size += CodedOutputStream
                        .computeUInt64Size(7, session_);
            }
            if (((bitField0_ & 0x00000080) == 0x00000080)) {
                size += CodedOutputStream
                        .computeUInt32Size(8, hSpeed_);
            }
            if (((bitField0_ & 0x00000100) == 0x00000100)) {
                size += CodedOutputStream
                        .computeSInt32Size(9, vSpeed_);
            }
            for (int i = 0; i < point_.size(); i++) {
                size += CodedOutputStream
                        .computeMessageSize(10, point_.get(i));
            }
            if (((bitField0_ & 0x00000200) == 0x00000200)) {
                size += CodedOutputStream
                        .computeUInt32Size(11, packedFields_);
            }
            if (((bitField0_ & 0x00000800) == 0x00000800)) {
                size += CodedOutputStream
                        .computeUInt32Size(15, timeInterval_);
            }
            if (((bitField0_ & 0x00000400) == 0x00000400)) {
                size += CodedOutputStream
                        .computeUInt32Size(16, angleDiv_);
            }
            if (((bitField0_ & 0x00001000) == 0x00001000)) {
                size += CodedOutputStream
                        .computeUInt32Size(17, timeStep_);
            }
            size += getUnknownFields().getSerializedSize();
            memoizedSerializedSize = size;
            return size;
        }

        private static final long serialVersionUID = 0L;

        protected Object writeReplace()
                throws ObjectStreamException {
            return super.writeReplace();
        }

        public Parser<PathCunk> getParserForType() {
            return PARSER;
        }

        public PathCunk getDefaultInstanceForType() {
            return defaultInstance;
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        public Builder toBuilder() {
            return newBuilder(this);
        }

        public final UnknownFieldSet getUnknownFields() {
            return unknownFields;
        }

        protected Builder newBuilderForType(
                BuilderParent parent) {
            Builder builder = new Builder(parent);
            return builder;
        }

        public static final class CunkPoint extends GeneratedMessage implements CunkPointOrBuilder {
            private static final CunkPoint defaultInstance;

            static {
                defaultInstance = new CunkPoint(true);
                defaultInstance.initFields();
            }

            private final UnknownFieldSet unknownFields;
            private int bitField0_;
            private int packedMemoizedSerializedSize = -1;
            private List<Integer> packed_;
            private int altBase_;
            private byte memoizedIsInitialized = -1;
            private int memoizedSerializedSize = -1;

            // Use CunkPoint.newBuilder() to construct.
            private CunkPoint(Builder builder) {
                super(builder);
                this.unknownFields = builder.getUnknownFields();
            }

            private CunkPoint(boolean noInit) {
                this.unknownFields = UnknownFieldSet.getDefaultInstance();
            }

            private CunkPoint(
                    CodedInputStream input,
                    com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException {
                initFields();
                int mutable_bitField0_ = 0;
                UnknownFieldSet.Builder unknownFields =
                        UnknownFieldSet.newBuilder();
                try {
                    boolean done = false;
                    while (!done) {
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            default: {
                                if (!parseUnknownField(input, unknownFields,
                                        extensionRegistry, tag)) {
                                    done = true;
                                }
                                break;
                            }
                            case 8: {
                                if (!((mutable_bitField0_ & 0x00000001) == 0x00000001)) {
                                    packed_ = new ArrayList<Integer>();
                                    mutable_bitField0_ |= 0x00000001;
                                }
                                packed_.add(input.readSInt32());
                                break;
                            }
                            case 10: {
                                int length = input.readRawVarint32();
                                int limit = input.pushLimit(length);
                                if (!((mutable_bitField0_ & 0x00000001) == 0x00000001) && input.getBytesUntilLimit() > 0) {
                                    packed_ = new ArrayList<Integer>();
                                    mutable_bitField0_ |= 0x00000001;
                                }
                                while (input.getBytesUntilLimit() > 0) {
                                    packed_.add(input.readSInt32());
                                }
                                input.popLimit(limit);
                                break;
                            }
                            case 16: {
                                bitField0_ |= 0x00000001;
                                altBase_ = input.readSInt32();
                                break;
                            }
                        }
                    }
                } catch (InvalidProtocolBufferException e) {
                    throw e.setUnfinishedMessage(this);
                } catch (IOException e) {
                    throw new InvalidProtocolBufferException(
                            e.getMessage()).setUnfinishedMessage(this);
                } finally {
                    if (((mutable_bitField0_ & 0x00000001) == 0x00000001)) {
                        packed_ = Collections.unmodifiableList(packed_);
                    }
                    this.unknownFields = unknownFields.build();
                    makeExtensionsImmutable();
                }
            }

            public static final Descriptors.Descriptor
            getDescriptor() {
                return Pathchunk.internal_static_PathCunk_CunkPoint_descriptor;
            }

            protected GeneratedMessage.FieldAccessorTable
            internalGetFieldAccessorTable() {
                return Pathchunk.internal_static_PathCunk_CunkPoint_fieldAccessorTable
                        .ensureFieldAccessorsInitialized(
                                CunkPoint.class, CunkPoint.Builder.class);
            }

            public static CunkPoint getDefaultInstance() {
                return defaultInstance;
            }

            public static CunkPoint parseFrom(ByteString data)
                    throws InvalidProtocolBufferException {
                return PARSER.parseFrom(data);
            }

            public static CunkPoint parseFrom(
                    ByteString data,
                    com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException {
                return PARSER.parseFrom(data, extensionRegistry);
            }

            public static CunkPoint parseFrom(byte[] data)
                    throws InvalidProtocolBufferException {
                return PARSER.parseFrom(data);
            }

            public static CunkPoint parseFrom(
                    byte[] data,
                    com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException {
                return PARSER.parseFrom(data, extensionRegistry);
            }

            public static CunkPoint parseFrom(InputStream input)
                    throws IOException {
                return PARSER.parseFrom(input);
            }

            public static CunkPoint parseFrom(
                    InputStream input,
                    com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                return PARSER.parseFrom(input, extensionRegistry);
            }

            public static CunkPoint parseDelimitedFrom(InputStream input)
                    throws IOException {
                return PARSER.parseDelimitedFrom(input);
            }

            public static CunkPoint parseDelimitedFrom(
                    InputStream input,
                    com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                return PARSER.parseDelimitedFrom(input, extensionRegistry);
            }

            public static CunkPoint parseFrom(CodedInputStream input)
                    throws IOException {
                return PARSER.parseFrom(input);
            }

            public static CunkPoint parseFrom(
                    CodedInputStream input,
                    com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                return PARSER.parseFrom(input, extensionRegistry);
            }

            public static Parser<CunkPoint> PARSER =
                    new AbstractParser<CunkPoint>() {
                        public CunkPoint parsePartialFrom(
                                CodedInputStream input,
                                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                                throws InvalidProtocolBufferException {
                            return new CunkPoint(input, extensionRegistry);
                        }
                    };

            public static final int PACKED_FIELD_NUMBER = 1;

            // repeated sint32 packed = 1 [packed = true];
            public List<Integer>
            getPackedList() {
                return packed_;
            }

            public int getPackedCount() {
                return packed_.size();
            }

            public int getPacked(int index) {
                return packed_.get(index);
            }

            public static final int ALT_BASE_FIELD_NUMBER = 2;

            // optional sint32 alt_base = 2;
            public boolean hasAltBase() {
                return ((bitField0_ & 0x00000001) == 0x00000001);
            }

            public int getAltBase() {
                return altBase_;
            }

            private void initFields() {
                packed_ = Collections.emptyList();
                altBase_ = 0;
            }

            public final boolean isInitialized() {
                byte isInitialized = memoizedIsInitialized;
                if (isInitialized != -1) return isInitialized == 1;

                memoizedIsInitialized = 1;
                return true;
            }

            public void writeTo(CodedOutputStream output)
                    throws IOException {
                getSerializedSize();
                if (getPackedList().size() > 0) {
                    output.writeRawVarint32(10);
                    output.writeRawVarint32(packedMemoizedSerializedSize);
                }
                for (int i = 0; i < packed_.size(); i++) {
                    output.writeSInt32NoTag(packed_.get(i));
                }
                if (((bitField0_ & 0x00000001) == 0x00000001)) {
                    output.writeSInt32(2, altBase_);
                }
                getUnknownFields().writeTo(output);
            }

            public int getSerializedSize() {
                int size = memoizedSerializedSize;
                if (size != -1) return size;

                size = 0;
                {
                    int dataSize = 0;
                    for (int i = 0; i < packed_.size(); i++) {
                        dataSize += CodedOutputStream
                                .computeSInt32SizeNoTag(packed_.get(i));
                    }
                    size += dataSize;
                    if (!getPackedList().isEmpty()) {
                        size += 1;
                        size += CodedOutputStream.computeInt32SizeNoTag(dataSize);
                    }
                    packedMemoizedSerializedSize = dataSize;
                }
                if (((bitField0_ & 0x00000001) == 0x00000001)) {
                    size += CodedOutputStream
                            .computeSInt32Size(2, altBase_);
                }
                size += getUnknownFields().getSerializedSize();
                memoizedSerializedSize = size;
                return size;
            }

            private static final long serialVersionUID = 0L;

            protected Object writeReplace()
                    throws ObjectStreamException {
                return super.writeReplace();
            }

            public Parser<CunkPoint> getParserForType() {
                return PARSER;
            }

            public CunkPoint getDefaultInstanceForType() {
                return defaultInstance;
            }

            public static Builder newBuilder() {
                return Builder.create();
            }

            public static Builder newBuilder(CunkPoint prototype) {
                return newBuilder().mergeFrom(prototype);
            }

            public Builder newBuilderForType() {
                return newBuilder();
            }

            public Builder toBuilder() {
                return newBuilder(this);
            }

            public final UnknownFieldSet getUnknownFields() {
                return unknownFields;
            }

            protected Builder newBuilderForType(
                    BuilderParent parent) {
                Builder builder = new Builder(parent);
                return builder;
            }

            public static final class Builder extends GeneratedMessage.Builder<Builder>
                    implements CunkPointOrBuilder {
                private int bitField0_;

                // repeated sint32 packed = 1 [packed = true];
                private List<Integer> packed_ = Collections.emptyList();

                // optional sint32 alt_base = 2;
                private int altBase_;

                public static final Descriptors.Descriptor
                getDescriptor() {
                    return Pathchunk.internal_static_PathCunk_CunkPoint_descriptor;
                }

                protected FieldAccessorTable
                internalGetFieldAccessorTable() {
                    return Pathchunk.internal_static_PathCunk_CunkPoint_fieldAccessorTable
                            .ensureFieldAccessorsInitialized(
                                    CunkPoint.class, CunkPoint.Builder.class);
                }

                // Construct using PathCunk.CunkPoint.newBuilder()
                private Builder() {
                    maybeForceBuilderInitialization();
                }

                private Builder(BuilderParent parent) {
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

                public Builder clear() {
                    super.clear();
                    packed_ = Collections.emptyList();
                    bitField0_ = (bitField0_ & ~0x00000001);
                    altBase_ = 0;
                    bitField0_ = (bitField0_ & ~0x00000002);
                    return this;
                }

                public Builder clone() {
                    return create().mergeFrom(buildPartial());
                }

                public Descriptors.Descriptor
                getDescriptorForType() {
                    return Pathchunk.internal_static_PathCunk_CunkPoint_descriptor;
                }

                public CunkPoint getDefaultInstanceForType() {
                    return CunkPoint.getDefaultInstance();
                }

                public CunkPoint build() {
                    CunkPoint result = buildPartial();
                    if (!result.isInitialized()) {
                        throw newUninitializedMessageException(result);
                    }
                    return result;
                }

                public CunkPoint buildPartial() {
                    CunkPoint result = new CunkPoint(this);
                    int from_bitField0_ = bitField0_;
                    int to_bitField0_ = 0;
                    if (((bitField0_ & 0x00000001) == 0x00000001)) {
                        packed_ = Collections.unmodifiableList(packed_);
                        bitField0_ = (bitField0_ & ~0x00000001);
                    }
                    result.packed_ = packed_;
                    if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
                        to_bitField0_ |= 0x00000001;
                    }
                    result.altBase_ = altBase_;
                    result.bitField0_ = to_bitField0_;
                    onBuilt();
                    return result;
                }

                public Builder mergeFrom(Message other) {
                    if (other instanceof CunkPoint) {
                        return mergeFrom((CunkPoint) other);
                    } else {
                        super.mergeFrom(other);
                        return this;
                    }
                }

                public Builder mergeFrom(CunkPoint other) {
                    if (other == CunkPoint.getDefaultInstance()) return this;
                    if (!other.packed_.isEmpty()) {
                        if (packed_.isEmpty()) {
                            packed_ = other.packed_;
                            bitField0_ = (bitField0_ & ~0x00000001);
                        } else {
                            ensurePackedIsMutable();
                            packed_.addAll(other.packed_);
                        }
                        onChanged();
                    }
                    if (other.hasAltBase()) {
                        setAltBase(other.getAltBase());
                    }
                    this.mergeUnknownFields(other.getUnknownFields());
                    return this;
                }

                public final boolean isInitialized() {
                    return true;
                }

                public Builder mergeFrom(
                        CodedInputStream input,
                        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                        throws IOException {
                    CunkPoint parsedMessage = null;
                    try {
                        parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
                    } catch (InvalidProtocolBufferException e) {
                        parsedMessage = (CunkPoint) e.getUnfinishedMessage();
                        throw e;
                    } finally {
                        if (parsedMessage != null) {
                            mergeFrom(parsedMessage);
                        }
                    }
                    return this;
                }

                private void ensurePackedIsMutable() {
                    if (!((bitField0_ & 0x00000001) == 0x00000001)) {
                        packed_ = new ArrayList<Integer>(packed_);
                        bitField0_ |= 0x00000001;
                    }
                }

                // repeated sint32 packed = 1 [packed = true];
                public List<Integer>
                getPackedList() {
                    return Collections.unmodifiableList(packed_);
                }

                public int getPackedCount() {
                    return packed_.size();
                }

                public int getPacked(int index) {
                    return packed_.get(index);
                }

                public Builder setPacked(
                        int index, int value) {
                    ensurePackedIsMutable();
                    packed_.set(index, value);
                    onChanged();
                    return this;
                }

                public Builder addPacked(int value) {
                    ensurePackedIsMutable();
                    packed_.add(value);
                    onChanged();
                    return this;
                }

                public Builder addAllPacked(
                        Iterable<? extends Integer> values) {
                    ensurePackedIsMutable();
                    super.addAll(values, packed_);
                    onChanged();
                    return this;
                }

                public Builder clearPacked() {
                    packed_ = Collections.emptyList();
                    bitField0_ = (bitField0_ & ~0x00000001);
                    onChanged();
                    return this;
                }

                // optional sint32 alt_base = 2;
                public boolean hasAltBase() {
                    return ((bitField0_ & 0x00000002) == 0x00000002);
                }

                public int getAltBase() {
                    return altBase_;
                }

                public Builder setAltBase(int value) {
                    bitField0_ |= 0x00000002;
                    altBase_ = value;
                    onChanged();
                    return this;
                }

                public Builder clearAltBase() {
                    bitField0_ = (bitField0_ & ~0x00000002);
                    altBase_ = 0;
                    onChanged();
                    return this;
                }
            }

            public enum PackedFields
                    implements ProtocolMessageEnum {
                TIME(0, 0),
                LAT(1, 1),
                LONG(2, 2),
                ALT(3, 3),
                H_SPEED(4, 4),
                V_SPEED(5, 5),
                PACKED_FIELDS_NUMBER(6, 6),
                ;

                public static final int TIME_VALUE = 0;
                public static final int LAT_VALUE = 1;
                public static final int LONG_VALUE = 2;
                public static final int ALT_VALUE = 3;
                public static final int H_SPEED_VALUE = 4;
                public static final int V_SPEED_VALUE = 5;
                public static final int PACKED_FIELDS_NUMBER_VALUE = 6;

                public final int getNumber() {
                    return value;
                }

                public static PackedFields valueOf(int value) {
                    switch (value) {
                        case 0:
                            return TIME;
                        case 1:
                            return LAT;
                        case 2:
                            return LONG;
                        case 3:
                            return ALT;
                        case 4:
                            return H_SPEED;
                        case 5:
                            return V_SPEED;
                        case 6:
                            return PACKED_FIELDS_NUMBER;
                        default:
                            return null;
                    }
                }

                public static Internal.EnumLiteMap<PackedFields>
                internalGetValueMap() {
                    return internalValueMap;
                }

                private static Internal.EnumLiteMap<PackedFields>
                        internalValueMap =
                        new Internal.EnumLiteMap<PackedFields>() {
                            public PackedFields findValueByNumber(int number) {
                                return PackedFields.valueOf(number);
                            }
                        };

                public final Descriptors.EnumValueDescriptor
                getValueDescriptor() {
                    return getDescriptor().getValues().get(index);
                }

                public final Descriptors.EnumDescriptor
                getDescriptorForType() {
                    return getDescriptor();
                }

                public static final Descriptors.EnumDescriptor
                getDescriptor() {
                    return CunkPoint.getDescriptor().getEnumTypes().get(0);
                }

                private static final PackedFields[] VALUES = values();

                public static PackedFields valueOf(
                        Descriptors.EnumValueDescriptor desc) {
                    if (desc.getType() != getDescriptor()) {
                        throw new IllegalArgumentException(
                                "EnumValueDescriptor is not for this type.");
                    }
                    return VALUES[desc.getIndex()];
                }

                private final int index;
                private final int value;

                PackedFields(int index, int value) {
                    this.index = index;
                    this.value = value;
                }
            }
        }

        public interface CunkPointOrBuilder extends
                com.google.protobuf.MessageOrBuilder {

            // repeated sint32 packed = 1 [packed = true];
            List<Integer> getPackedList();

            int getPackedCount();

            int getPacked(int index);

            // optional sint32 alt_base = 2;
            boolean hasAltBase();

            int getAltBase();
        }

        public static final class Builder extends GeneratedMessage.Builder<Builder>
                implements PathCunkOrBuilder {
            private int bitField0_;

            // optional string id = 1;
            private Object id_ = "";

            // optional uint64 index = 6;
            private long index_;

            // optional uint64 session = 7;
            private long session_;

            // optional uint32 time_base = 2;
            private int timeBase_;

            // optional float lat_base = 3;
            private float latBase_;

            // optional float long_base = 4;
            private float longBase_;

            // optional uint32 alt_base = 5;
            private int altBase_;

            // optional uint32 h_speed = 8;
            private int hSpeed_;

            // optional sint32 v_speed = 9;
            private int vSpeed_;

            // optional uint32 packed_fields = 11;
            private int packedFields_;

            // optional uint32 angle_div = 16 [default = 16];
            private int angleDiv_ = 16;

            // optional uint32 time_interval = 15 [default = 1];
            private int timeInterval_ = 1;

            // optional uint32 time_step = 17 [default = 1, deprecated = true];
            private int timeStep_ = 1;

            // repeated .PathCunk.CunkPoint point = 10;
            private List<PathCunk.CunkPoint> point_ =
                    Collections.emptyList();
            private RepeatedFieldBuilder<
                    PathCunk.CunkPoint, PathCunk.CunkPoint.Builder, PathCunk.CunkPointOrBuilder> pointBuilder_;

            public static final Descriptors.Descriptor
            getDescriptor() {
                return Pathchunk.internal_static_PathCunk_descriptor;
            }

            protected FieldAccessorTable
            internalGetFieldAccessorTable() {
                return Pathchunk.internal_static_PathCunk_fieldAccessorTable
                        .ensureFieldAccessorsInitialized(
                                PathCunk.class, PathCunk.Builder.class);
            }

            // Construct using PathCunk.newBuilder()
            private Builder() {
                maybeForceBuilderInitialization();
            }

            private Builder(BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if (GeneratedMessage.alwaysUseFieldBuilders) {
                    getPointFieldBuilder();
                }
            }

            private static Builder create() {
                return new Builder();
            }

            public Builder clear() {
                super.clear();
                id_ = "";
                bitField0_ = (bitField0_ & ~0x00000001);
                index_ = 0L;
                bitField0_ = (bitField0_ & ~0x00000002);
                session_ = 0L;
                bitField0_ = (bitField0_ & ~0x00000004);
                timeBase_ = 0;
                bitField0_ = (bitField0_ & ~0x00000008);
                latBase_ = 0F;
                bitField0_ = (bitField0_ & ~0x00000010);
                longBase_ = 0F;
                bitField0_ = (bitField0_ & ~0x00000020);
                altBase_ = 0;
                bitField0_ = (bitField0_ & ~0x00000040);
                hSpeed_ = 0;
                bitField0_ = (bitField0_ & ~0x00000080);
                vSpeed_ = 0;
                bitField0_ = (bitField0_ & ~0x00000100);
                packedFields_ = 0;
                bitField0_ = (bitField0_ & ~0x00000200);
                angleDiv_ = 16;
                bitField0_ = (bitField0_ & ~0x00000400);
                timeInterval_ = 1;
                bitField0_ = (bitField0_ & ~0x00000800);
                timeStep_ = 1;
                bitField0_ = (bitField0_ & ~0x00001000);
                if (pointBuilder_ == null) {
                    point_ = Collections.emptyList();
                    bitField0_ = (bitField0_ & ~0x00002000);
                } else {
                    pointBuilder_.clear();
                }
                return this;
            }

            public Builder clone() {
                return create().mergeFrom(buildPartial());
            }

            public Descriptors.Descriptor
            getDescriptorForType() {
                return Pathchunk.internal_static_PathCunk_descriptor;
            }

            public PathCunk getDefaultInstanceForType() {
                return PathCunk.getDefaultInstance();
            }

            public PathCunk build() {
                PathCunk result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            public PathCunk buildPartial() {
                PathCunk result = new PathCunk(this);
                int from_bitField0_ = bitField0_;
                int to_bitField0_ = 0;
                if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
                    to_bitField0_ |= 0x00000001;
                }
                result.id_ = id_;
                if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
                    to_bitField0_ |= 0x00000002;
                }
                result.index_ = index_;
                if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
                    to_bitField0_ |= 0x00000004;
                }
                result.session_ = session_;
                if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
                    to_bitField0_ |= 0x00000008;
                }
                result.timeBase_ = timeBase_;
                if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
                    to_bitField0_ |= 0x00000010;
                }
                result.latBase_ = latBase_;
                if (((from_bitField0_ & 0x00000020) == 0x00000020)) {
                    to_bitField0_ |= 0x00000020;
                }
                result.longBase_ = longBase_;
                if (((from_bitField0_ & 0x00000040) == 0x00000040)) {
                    to_bitField0_ |= 0x00000040;
                }
                result.altBase_ = altBase_;
                if (((from_bitField0_ & 0x00000080) == 0x00000080)) {
                    to_bitField0_ |= 0x00000080;
                }
                result.hSpeed_ = hSpeed_;
                if (((from_bitField0_ & 0x00000100) == 0x00000100)) {
                    to_bitField0_ |= 0x00000100;
                }
                result.vSpeed_ = vSpeed_;
                if (((from_bitField0_ & 0x00000200) == 0x00000200)) {
                    to_bitField0_ |= 0x00000200;
                }
                result.packedFields_ = packedFields_;
                if (((from_bitField0_ & 0x00000400) == 0x00000400)) {
                    to_bitField0_ |= 0x00000400;
                }
                result.angleDiv_ = angleDiv_;
                if (((from_bitField0_ & 0x00000800) == 0x00000800)) {
                    to_bitField0_ |= 0x00000800;
                }
                result.timeInterval_ = timeInterval_;
                if (((from_bitField0_ & 0x00001000) == 0x00001000)) {
                    to_bitField0_ |= 0x00001000;
                }
                result.timeStep_ = timeStep_;
                if (pointBuilder_ == null) {
                    if (((bitField0_ & 0x00002000) == 0x00002000)) {
                        point_ = Collections.unmodifiableList(point_);
                        bitField0_ = (bitField0_ & ~0x00002000);
                    }
                    result.point_ = point_;
                } else {
                    result.point_ = pointBuilder_.build();
                }
                result.bitField0_ = to_bitField0_;
                onBuilt();
                return result;
            }

            public Builder mergeFrom(Message other) {
                if (other instanceof PathCunk) {
                    return mergeFrom((PathCunk) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            public Builder mergeFrom(PathCunk other) {
                if (other == PathCunk.getDefaultInstance()) return this;
                if (other.hasId()) {
                    bitField0_ |= 0x00000001;
                    id_ = other.id_;
                    onChanged();
                }
                if (other.hasIndex()) {
                    setIndex(other.getIndex());
                }
                if (other.hasSession()) {
                    setSession(other.getSession());
                }
                if (other.hasTimeBase()) {
                    setTimeBase(other.getTimeBase());
                }
                if (other.hasLatBase()) {
                    setLatBase(other.getLatBase());
                }
                if (other.hasLongBase()) {
                    setLongBase(other.getLongBase());
                }
                if (other.hasAltBase()) {
                    setAltBase(other.getAltBase());
                }
                if (other.hasHSpeed()) {
                    setHSpeed(other.getHSpeed());
                }
                if (other.hasVSpeed()) {
                    setVSpeed(other.getVSpeed());
                }
                if (other.hasPackedFields()) {
                    setPackedFields(other.getPackedFields());
                }
                if (other.hasAngleDiv()) {
                    setAngleDiv(other.getAngleDiv());
                }
                if (other.hasTimeInterval()) {
                    setTimeInterval(other.getTimeInterval());
                }
                if (other.hasTimeStep()) {
                    setTimeStep(other.getTimeStep());
                }
                if (pointBuilder_ == null) {
                    if (!other.point_.isEmpty()) {
                        if (point_.isEmpty()) {
                            point_ = other.point_;
                            bitField0_ = (bitField0_ & ~0x00002000);
                        } else {
                            ensurePointIsMutable();
                            point_.addAll(other.point_);
                        }
                        onChanged();
                    }
                } else {
                    if (!other.point_.isEmpty()) {
                        if (pointBuilder_.isEmpty()) {
                            pointBuilder_.dispose();
                            pointBuilder_ = null;
                            point_ = other.point_;
                            bitField0_ = (bitField0_ & ~0x00002000);
                            pointBuilder_ =
                                    GeneratedMessage.alwaysUseFieldBuilders ?
                                            getPointFieldBuilder() : null;
                        } else {
                            pointBuilder_.addAllMessages(other.point_);
                        }
                    }
                }
                this.mergeUnknownFields(other.getUnknownFields());
                return this;
            }

            public final boolean isInitialized() {
                return true;
            }

            public Builder mergeFrom(
                    CodedInputStream input,
                    com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                PathCunk parsedMessage = null;
                try {
                    parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (PathCunk) e.getUnfinishedMessage();
                    throw e;
                } finally {
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            // optional string id = 1;
            public boolean hasId() {
                return ((bitField0_ & 0x00000001) == 0x00000001);
            }

            public String getId() {
                Object ref = id_;
                if (!(ref instanceof String)) {
                    String s = ((ByteString) ref).toStringUtf8();
                    id_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            public ByteString getIdBytes() {
                Object ref = id_;
                if (ref instanceof String) {
                    ByteString b =
                            ByteString.copyFromUtf8(
                                    (String) ref);
                    id_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            public Builder setId(String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000001;
                id_ = value;
                onChanged();
                return this;
            }

            public Builder clearId() {
                bitField0_ = (bitField0_ & ~0x00000001);
                id_ = getDefaultInstance().getId();
                onChanged();
                return this;
            }

            public Builder setIdBytes(
                    ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000001;
                id_ = value;
                onChanged();
                return this;
            }

            // optional uint64 index = 6;
            public boolean hasIndex() {
                return ((bitField0_ & 0x00000002) == 0x00000002);
            }

            public long getIndex() {
                return index_;
            }

            public Builder setIndex(long value) {
                bitField0_ |= 0x00000002;
                index_ = value;
                onChanged();
                return this;
            }

            public Builder clearIndex() {
                bitField0_ = (bitField0_ & ~0x00000002);
                index_ = 0L;
                onChanged();
                return this;
            }

            // optional uint64 session = 7;
            public boolean hasSession() {
                return ((bitField0_ & 0x00000004) == 0x00000004);
            }

            public long getSession() {
                return session_;
            }

            public Builder setSession(long value) {
                bitField0_ |= 0x00000004;
                session_ = value;
                onChanged();
                return this;
            }

            public Builder clearSession() {
                bitField0_ = (bitField0_ & ~0x00000004);
                session_ = 0L;
                onChanged();
                return this;
            }

            // optional uint32 time_base = 2;
            public boolean hasTimeBase() {
                return ((bitField0_ & 0x00000008) == 0x00000008);
            }

            public int getTimeBase() {
                return timeBase_;
            }

            public Builder setTimeBase(int value) {
                bitField0_ |= 0x00000008;
                timeBase_ = value;
                onChanged();
                return this;
            }

            public Builder clearTimeBase() {
                bitField0_ = (bitField0_ & ~0x00000008);
                timeBase_ = 0;
                onChanged();
                return this;
            }

            // optional float lat_base = 3;
            public boolean hasLatBase() {
                return ((bitField0_ & 0x00000010) == 0x00000010);
            }

            public float getLatBase() {
                return latBase_;
            }

            public Builder setLatBase(float value) {
                bitField0_ |= 0x00000010;
                latBase_ = value;
                onChanged();
                return this;
            }

            public Builder clearLatBase() {
                bitField0_ = (bitField0_ & ~0x00000010);
                latBase_ = 0F;
                onChanged();
                return this;
            }

            // optional float long_base = 4;
            public boolean hasLongBase() {
                return ((bitField0_ & 0x00000020) == 0x00000020);
            }

            public float getLongBase() {
                return longBase_;
            }

            public Builder setLongBase(float value) {
                bitField0_ |= 0x00000020;
                longBase_ = value;
                onChanged();
                return this;
            }

            public Builder clearLongBase() {
                bitField0_ = (bitField0_ & ~0x00000020);
                longBase_ = 0F;
                onChanged();
                return this;
            }

            // optional uint32 alt_base = 5;
            public boolean hasAltBase() {
                return ((bitField0_ & 0x00000040) == 0x00000040);
            }

            public int getAltBase() {
                return altBase_;
            }

            public Builder setAltBase(int value) {
                bitField0_ |= 0x00000040;
                altBase_ = value;
                onChanged();
                return this;
            }

            public Builder clearAltBase() {
                bitField0_ = (bitField0_ & ~0x00000040);
                altBase_ = 0;
                onChanged();
                return this;
            }

            // optional uint32 h_speed = 8;
            public boolean hasHSpeed() {
                return ((bitField0_ & 0x00000080) == 0x00000080);
            }

            public int getHSpeed() {
                return hSpeed_;
            }

            public Builder setHSpeed(int value) {
                bitField0_ |= 0x00000080;
                hSpeed_ = value;
                onChanged();
                return this;
            }

            public Builder clearHSpeed() {
                bitField0_ = (bitField0_ & ~0x00000080);
                hSpeed_ = 0;
                onChanged();
                return this;
            }

            // optional sint32 v_speed = 9;
            public boolean hasVSpeed() {
                return ((bitField0_ & 0x00000100) == 0x00000100);
            }

            public int getVSpeed() {
                return vSpeed_;
            }

            public Builder setVSpeed(int value) {
                bitField0_ |= 0x00000100;
                vSpeed_ = value;
                onChanged();
                return this;
            }

            public Builder clearVSpeed() {
                bitField0_ = (bitField0_ & ~0x00000100);
                vSpeed_ = 0;
                onChanged();
                return this;
            }

            // optional uint32 packed_fields = 11;
            public boolean hasPackedFields() {
                return ((bitField0_ & 0x00000200) == 0x00000200);
            }

            public int getPackedFields() {
                return packedFields_;
            }

            public Builder setPackedFields(int value) {
                bitField0_ |= 0x00000200;
                packedFields_ = value;
                onChanged();
                return this;
            }

            public Builder clearPackedFields() {
                bitField0_ = (bitField0_ & ~0x00000200);
                packedFields_ = 0;
                onChanged();
                return this;
            }

            // optional uint32 angle_div = 16 [default = 16];
            public boolean hasAngleDiv() {
                return ((bitField0_ & 0x00000400) == 0x00000400);
            }

            public int getAngleDiv() {
                return angleDiv_;
            }

            public Builder setAngleDiv(int value) {
                bitField0_ |= 0x00000400;
                angleDiv_ = value;
                onChanged();
                return this;
            }

            public Builder clearAngleDiv() {
                bitField0_ = (bitField0_ & ~0x00000400);
                angleDiv_ = 16;
                onChanged();
                return this;
            }

            // optional uint32 time_interval = 15 [default = 1];
            public boolean hasTimeInterval() {
                return ((bitField0_ & 0x00000800) == 0x00000800);
            }

            public int getTimeInterval() {
                return timeInterval_;
            }

            public Builder setTimeInterval(int value) {
                bitField0_ |= 0x00000800;
                timeInterval_ = value;
                onChanged();
                return this;
            }

            public Builder clearTimeInterval() {
                bitField0_ = (bitField0_ & ~0x00000800);
                timeInterval_ = 1;
                onChanged();
                return this;
            }

            // optional uint32 time_step = 17 [default = 1, deprecated = true];
            @Deprecated
            public boolean hasTimeStep() {
                return ((bitField0_ & 0x00001000) == 0x00001000);
            }

            @Deprecated
            public int getTimeStep() {
                return timeStep_;
            }

            @Deprecated
            public Builder setTimeStep(int value) {
                bitField0_ |= 0x00001000;
                timeStep_ = value;
                onChanged();
                return this;
            }

            @Deprecated
            public Builder clearTimeStep() {
                bitField0_ = (bitField0_ & ~0x00001000);
                timeStep_ = 1;
                onChanged();
                return this;
            }

            private void ensurePointIsMutable() {
                if (!((bitField0_ & 0x00002000) == 0x00002000)) {
                    point_ = new ArrayList<PathCunk.CunkPoint>(point_);
                    bitField0_ |= 0x00002000;
                }
            }

            public List<PathCunk.CunkPoint> getPointList() {
                if (pointBuilder_ == null) {
                    return Collections.unmodifiableList(point_);
                } else {
                    return pointBuilder_.getMessageList();
                }
            }

            public int getPointCount() {
                if (pointBuilder_ == null) {
                    return point_.size();
                } else {
                    return pointBuilder_.getCount();
                }
            }

            public PathCunk.CunkPoint getPoint(int index) {
                if (pointBuilder_ == null) {
                    return point_.get(index);
                } else {
                    return pointBuilder_.getMessage(index);
                }
            }

            public Builder setPoint(
                    int index, PathCunk.CunkPoint value) {
                if (pointBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    ensurePointIsMutable();
                    point_.set(index, value);
                    onChanged();
                } else {
                    pointBuilder_.setMessage(index, value);
                }
                return this;
            }

            public Builder setPoint(
                    int index, PathCunk.CunkPoint.Builder builderForValue) {
                if (pointBuilder_ == null) {
                    ensurePointIsMutable();
                    point_.set(index, builderForValue.build());
                    onChanged();
                } else {
                    pointBuilder_.setMessage(index, builderForValue.build());
                }
                return this;
            }

            public Builder addPoint(PathCunk.CunkPoint value) {
                if (pointBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    ensurePointIsMutable();
                    point_.add(value);
                    onChanged();
                } else {
                    pointBuilder_.addMessage(value);
                }
                return this;
            }

            public Builder addPoint(
                    int index, PathCunk.CunkPoint value) {
                if (pointBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    ensurePointIsMutable();
                    point_.add(index, value);
                    onChanged();
                } else {
                    pointBuilder_.addMessage(index, value);
                }
                return this;
            }

            public Builder addPoint(
                    PathCunk.CunkPoint.Builder builderForValue) {
                if (pointBuilder_ == null) {
                    ensurePointIsMutable();
                    point_.add(builderForValue.build());
                    onChanged();
                } else {
                    pointBuilder_.addMessage(builderForValue.build());
                }
                return this;
            }

            public Builder addPoint(
                    int index, PathCunk.CunkPoint.Builder builderForValue) {
                if (pointBuilder_ == null) {
                    ensurePointIsMutable();
                    point_.add(index, builderForValue.build());
                    onChanged();
                } else {
                    pointBuilder_.addMessage(index, builderForValue.build());
                }
                return this;
            }

            public Builder addAllPoint(
                    Iterable<? extends PathCunk.CunkPoint> values) {
                if (pointBuilder_ == null) {
                    ensurePointIsMutable();
                    super.addAll(values, point_);
                    onChanged();
                } else {
                    pointBuilder_.addAllMessages(values);
                }
                return this;
            }

            public Builder clearPoint() {
                if (pointBuilder_ == null) {
                    point_ = Collections.emptyList();
                    bitField0_ = (bitField0_ & ~0x00002000);
                    onChanged();
                } else {
                    pointBuilder_.clear();
                }
                return this;
            }

            public Builder removePoint(int index) {
                if (pointBuilder_ == null) {
                    ensurePointIsMutable();
                    point_.remove(index);
                    onChanged();
                } else {
                    pointBuilder_.remove(index);
                }
                return this;
            }

            public PathCunk.CunkPoint.Builder getPointBuilder(
                    int index) {
                return getPointFieldBuilder().getBuilder(index);
            }

            public PathCunk.CunkPointOrBuilder getPointOrBuilder(
                    int index) {
                if (pointBuilder_ == null) {
                    return point_.get(index);
                } else {
                    return pointBuilder_.getMessageOrBuilder(index);
                }
            }

            public List<? extends PathCunk.CunkPointOrBuilder>
            getPointOrBuilderList() {
                if (pointBuilder_ != null) {
                    return pointBuilder_.getMessageOrBuilderList();
                } else {
                    return Collections.unmodifiableList(point_);
                }
            }

            public PathCunk.CunkPoint.Builder addPointBuilder() {
                return getPointFieldBuilder().addBuilder(
                        PathCunk.CunkPoint.getDefaultInstance());
            }

            public PathCunk.CunkPoint.Builder addPointBuilder(
                    int index) {
                return getPointFieldBuilder().addBuilder(
                        index, PathCunk.CunkPoint.getDefaultInstance());
            }

            public List<PathCunk.CunkPoint.Builder>
            getPointBuilderList() {
                return getPointFieldBuilder().getBuilderList();
            }

            private RepeatedFieldBuilder<
                    PathCunk.CunkPoint, PathCunk.CunkPoint.Builder, PathCunk.CunkPointOrBuilder>
            getPointFieldBuilder() {
                if (pointBuilder_ == null) {
                    pointBuilder_ = new RepeatedFieldBuilder<
                            PathCunk.CunkPoint, PathCunk.CunkPoint.Builder, PathCunk.CunkPointOrBuilder>(
                            point_,
                            ((bitField0_ & 0x00002000) == 0x00002000),
                            getParentForChildren(),
                            isClean());
                    point_ = null;
                }
                return pointBuilder_;
            }
        }
    }

    private static Descriptors.Descriptor
            internal_static_PathCunk_descriptor;
    private static
    GeneratedMessage.FieldAccessorTable
            internal_static_PathCunk_fieldAccessorTable;
    private static Descriptors.Descriptor
            internal_static_PathCunk_CunkPoint_descriptor;
    private static
    GeneratedMessage.FieldAccessorTable
            internal_static_PathCunk_CunkPoint_fieldAccessorTable;
    private static Descriptors.Descriptor
            internal_static_PathCunkConf_descriptor;
    private static
    GeneratedMessage.FieldAccessorTable
            internal_static_PathCunkConf_fieldAccessorTable;

    public static Descriptors.FileDescriptor
    getDescriptor() {
        return descriptor;
    }

    private static Descriptors.FileDescriptor
            descriptor;

    // Builds the file descriptor from the serialized pathchunk.proto and wires up the accessor tables.
    static {
        String[] descriptorData = {
                "\n\u000fpathchunk.proto\"\u00c6\u0003\n\bPathCunk\u0012\n\n\u0002id\u0018\u0001 \u0001(\t\u0012\r\n\u0005index\u0018\u0006 \u0001(\u0004\u0012\u000f\n\u0007session\u0018\u0007 \u0001(\u0004\u0012\u0011\n\ttime_base\u0018\u0002 \u0001(\r\u0012\u0010\n\blat_base\u0018\u0003 \u0001(\u0002\u0012\u0011\n\tlong_base\u0018\u0004 \u0001(\u0002\u0012\u0010\n\balt_base\u0018\u0005 \u0001(\r\u0012\u000f\n\u0007h_speed\u0018\b \u0001(\r\u0012\u000f\n\u0007v_speed\u0018\t \u0001(\u0011\u0012\u0015\n\rpacked_fields\u0018\u000b \u0001(\r\u0012\u0015\n\tangle_div\u0018\u0010 \u0001(\r:\u000216\u0012\u0018\n\rtime_interval\u0018\u000f \u0001(\r:\u00011\u0012\u0018\n\ttime_step\u0018\u0011 \u0001(\r:\u00011B\u0002\u0018\u0001\u0012\"\n\u0005point\u0018\n \u0003(\u000b2\u0013.PathCunk.CunkPoint\u001a\u009b\u0001\n\tCunkPoint\u0012\u0012\n\u0006packed\u0018\u0001 \u0003(\u0011B\u0002\u0010\u0001\u0012\u0010\n\balt_base\u0018\u0002 \u0001(\u0011\"h\n\fPackedFields\u0012\b\n\u0004TIME\u0010\0\u0012\u0007\n\u0003LA",
                "T\u0010\u0001\u0012\b\n\u0004LONG\u0010\u0002\u0012\u0007\n\u0003ALT\u0010\u0003\u0012\u000b\n\u0007H_SPEED\u0010\u0004\u0012\u000b\n\u0007V_SPEED\u0010\u0005\u0012\u0018\n\u0014PACKED_FIELDS_NUMBER\u0010\u0006\"3\n\fPathCunkConf\u0012\u0012\n\nlast_index\u0018\u0001 \u0001(\u0004\u0012\u000f\n\u0007session\u0018\u0002 \u0001(\u0004"
        };
        Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
                new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
                    public ExtensionRegistry assignDescriptors(
                            Descriptors.FileDescriptor root) {
                        Pathchunk.descriptor = root;
                        Pathchunk.internal_static_PathCunk_descriptor =
                                getDescriptor().getMessageTypes().get(0);
                        Pathchunk.internal_static_PathCunk_fieldAccessorTable = new
                                GeneratedMessage.FieldAccessorTable(
                                Pathchunk.internal_static_PathCunk_descriptor,
                                new String[]{"Id", "Index", "Session", "TimeBase", "LatBase", "LongBase", "AltBase", "HSpeed",
                                        "VSpeed", "PackedFields", "AngleDiv", "TimeInterval", "TimeStep", "Point"});
                        Pathchunk.internal_static_PathCunk_CunkPoint_descriptor =
                                Pathchunk.internal_static_PathCunk_descriptor.getNestedTypes().get(0);
                        Pathchunk.internal_static_PathCunk_CunkPoint_fieldAccessorTable = new
                                GeneratedMessage.FieldAccessorTable(
                                Pathchunk.internal_static_PathCunk_CunkPoint_descriptor,
                                new String[]{"Packed", "AltBase"});
                        Pathchunk.internal_static_PathCunkConf_descriptor =
                                getDescriptor().getMessageTypes().get(1);
                        Pathchunk.internal_static_PathCunkConf_fieldAccessorTable = new
                                GeneratedMessage.FieldAccessorTable(
                                Pathchunk.internal_static_PathCunkConf_descriptor,
                                new String[]{"LastIndex", "Session"});
                        return null;
                    }
                };
        Descriptors.FileDescriptor
                .internalBuildGeneratedFileFrom(descriptorData,
                        new Descriptors.FileDescriptor[]{
                        }, assigner);
    }
}
