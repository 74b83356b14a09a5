/*
 * Holds the FrameConf protocol buffer message and its builder, along with the file descriptor the
 * library needs for reflection. The message's single optional uint64 field, frames_recieved, is
 * the count MessageSender compares against its own frame counter. Messages are made through
 * FrameConf.Builder or read from bytes through PARSER, which runs the stream constructor. Either
 * way, a has-bit in bitField0_ records whether the field was set, and unknown fields are kept and
 * written back out. The static initializer at the end fills the descriptor fields that
 * getDescriptor and the field accessor table return.
 */
package com.dorrador.tracknblog.proto;

import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.Parser;

import java.io.ObjectStreamException;

/**
 * Holder class that only scopes the message type and the descriptor fields; its private
 * constructor stops instantiation.
 */
public final class FrameConfProto {
    private FrameConfProto() {}
    /**
     * The message declares no extensions, so there is nothing to add to the registry.
     */
    public static void registerAllExtensions(
            ExtensionRegistry registry) {
    }
    /**
     * Read-only view shared by the message and its builder, so code can read the field from either
     * one.
     */
    public interface FrameConfOrBuilder
            extends com.google.protobuf.MessageOrBuilder {
        
        /**
         * True only when the field was set or parsed, which tells an explicit 0 apart from an
         * absent field; getFramesRecieved returns 0 in both cases.
         */
        boolean hasFramesRecieved();
        /**
         * <code>optional uint64 frames_recieved = 1;</code>
         */
        long getFramesRecieved();
    }
    /**
     * Protobuf type {@code tracknblog.FrameConf}
     */
    public static final class FrameConf extends
            com.google.protobuf.GeneratedMessage
            implements FrameConfOrBuilder {
        // Use FrameConf.newBuilder() to construct.
        private FrameConf(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
            super(builder);
            // The builder's unknown fields are carried over, so fields this type does not declare
            // survive a build.
            this.unknownFields = builder.getUnknownFields();
        }
        /**
         * Used only for the default instance: it skips builder input and starts with an empty
         * unknown-field set, and the static block then calls initFields on it.
         */
        private FrameConf(boolean noInit) { this.unknownFields = com.google.protobuf.UnknownFieldSet.getDefaultInstance(); }
        
        /**
         * Shared empty message; Builder.mergeFrom compares against it by identity to skip merging.
         */
        private static final FrameConf defaultInstance;
        public static FrameConf getDefaultInstance() {
            return defaultInstance;
        }
        
        public FrameConf getDefaultInstanceForType() {
            return defaultInstance;
        }
        
        /**
         * Fields seen on the wire that this type does not declare; they are kept so writeTo can
         * emit them again unchanged.
         */
        private final com.google.protobuf.UnknownFieldSet unknownFields;
        @Override
        public final com.google.protobuf.UnknownFieldSet
        getUnknownFields() {
            return this.unknownFields;
        }
        /**
         * Stream constructor used by PARSER: it reads tags until the input ends and fills the
         * fields directly, without a builder.
         */
        private FrameConf(
                com.google.protobuf.CodedInputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            initFields();
            com.google.protobuf.UnknownFieldSet.Builder unknownFields =
                    com.google.protobuf.UnknownFieldSet.newBuilder();
            boolean done = false;
            try {
                while (!done) {
                    // A tag packs the field number and wire type as (number << 3) | type; readTag
                    // returns 0 at end of input.
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        // Any other tag goes into the unknown-field set; parseUnknownField returns
                        // false on an end-group tag, which also stops the loop.
                        default: {
                            if (!parseUnknownField(input, unknownFields,
                                    extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                        }
                        // Tag 8 is field 1 with wire type 0 (varint): (1 << 3) | 0 = 8. A repeated
                        // occurrence overwrites the earlier value, so the last one wins.
                        case 8: {
                            bitField0_ |= 0x00000001;
                            framesRecieved_ = input.readUInt64();
                            break;
                        }
                    }
                }
            } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                // Attaching the partly built message lets callers such as Builder.mergeFrom keep
                // whatever was read before the error.
                throw e.setUnfinishedMessage(this);
            } catch (java.io.IOException e) {
                // Other I/O failures are converted, so callers only see
                // InvalidProtocolBufferException, again carrying the partial message.
                throw new com.google.protobuf.InvalidProtocolBufferException(
                        e.getMessage()).setUnfinishedMessage(this);
            } finally {
                // Runs on success and failure alike, so even a partial message gets its unknown
                // fields fixed and made immutable.
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }
        }
        public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
            return com.dorrador.tracknblog.proto.FrameConfProto.internal_static_tracknblog_FrameConf_descriptor;
        }
        
        /**
         * Accessor table used by the library's reflective get and set calls;
         * ensureFieldAccessorsInitialized binds it to the message and builder classes on first
         * use.
         */
        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return com.dorrador.tracknblog.proto.FrameConfProto.internal_static_tracknblog_FrameConf_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            com.dorrador.tracknblog.proto.FrameConfProto.FrameConf.class, com.dorrador.tracknblog.proto.FrameConfProto.FrameConf.Builder.class);
        }
        
        /**
         * Entry point for every parseFrom and parseDelimitedFrom overload below. parsePartialFrom
         * skips the initialization check, which the library's parseFrom applies afterwards through
         * isInitialized.
         */
        public static Parser<FrameConf> PARSER =
                new com.google.protobuf.AbstractParser<FrameConf>() {
                    public FrameConf parsePartialFrom(
                            com.google.protobuf.CodedInputStream input,
                            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                            throws com.google.protobuf.InvalidProtocolBufferException {
                        return new FrameConf(input, extensionRegistry);
                    }
                };
        
        @Override
        public Parser<FrameConf> getParserForType() {
            return PARSER;
        }
        
        /**
         * Has-bits: bit 0x1 is set when frames_recieved holds a value from a setter or from the
         * wire.
         */
        private int bitField0_;
        // optional uint64 frames_recieved = 1;
        public static final int FRAMES_RECIEVED_FIELD_NUMBER = 1;
        /**
         * Raw 64-bit value; uint64 values above Long.MAX_VALUE appear negative in Java.
         */
        private long framesRecieved_;
        /**
         * <code>optional uint64 frames_recieved = 1;</code>
         */
        public boolean hasFramesRecieved() {
            // Example: bitField0_ = 1 gives 1 & 1 == 1, so true; bitField0_ = 0 gives false.
            return ((bitField0_ & 0x00000001) == 0x00000001);
        }
        /**
         * <code>optional uint64 frames_recieved = 1;</code>
         */
        public long getFramesRecieved() {
            return framesRecieved_;
        }
        
        /**
         * Sets the default before parsing, so an absent field reads as 0.
         */
        private void initFields() {
            framesRecieved_ = 0L;
        }
        /**
         * Cache of isInitialized: -1 means unknown, 0 false, 1 true.
         */
        private byte memoizedIsInitialized = -1;
        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized == 1) return true;
            if (isInitialized == 0) return false;
            
            // The message declares no required fields, so the first call records and returns true.
            memoizedIsInitialized = 1;
            return true;
        }
        
        public void writeTo(com.google.protobuf.CodedOutputStream output)
                throws java.io.IOException {
            // Called first so the size is computed and memoized before any bytes are written.
            getSerializedSize();
            // Only a set field is written; an unset one adds no bytes.
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                output.writeUInt64(1, framesRecieved_);
            }
            getUnknownFields().writeTo(output);
        }
        
        /**
         * -1 marks the size as not yet computed; the message is immutable, so the cached size
         * stays valid.
         */
        private int memoizedSerializedSize = -1;
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) return size;
            
            size = 0;
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                // Example: framesRecieved_ = 300 costs one tag byte plus a two-byte varint, 3
                // bytes in all.
                size += com.google.protobuf.CodedOutputStream
                        .computeUInt64Size(1, framesRecieved_);
            }
            // Unknown fields count too, matching what writeTo emits.
            size += getUnknownFields().getSerializedSize();
            memoizedSerializedSize = size;
            return size;
        }
        
        private static final long serialVersionUID = 0L;
        /**
         * Delegates to the library's writeReplace, which supplies the object Java serialization
         * writes in place of this one.
         */
        @Override
        protected Object writeReplace()
                throws ObjectStreamException {
            return super.writeReplace();
        }
        
        /**
         * Every parse overload delegates to PARSER; the ones taking an ExtensionRegistryLite pass
         * it through for extension lookup.
         */
        public static FrameConf parseFrom(
                com.google.protobuf.ByteString data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }
        public static FrameConf parseFrom(
                com.google.protobuf.ByteString data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }
        public static FrameConf parseFrom(byte[] data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }
        public static FrameConf parseFrom(
                byte[] data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }
        public static FrameConf parseFrom(java.io.InputStream input)
                throws java.io.IOException {
            return PARSER.parseFrom(input);
        }
        public static FrameConf parseFrom(
                java.io.InputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return PARSER.parseFrom(input, extensionRegistry);
        }
        /**
         * Delimited forms expect a varint length before the message, so several messages can
         * follow one another on one stream.
         */
        public static FrameConf parseDelimitedFrom(java.io.InputStream input)
                throws java.io.IOException {
            return PARSER.parseDelimitedFrom(input);
        }
        public static FrameConf parseDelimitedFrom(
                java.io.InputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return PARSER.parseDelimitedFrom(input, extensionRegistry);
        }
        public static FrameConf parseFrom(
                com.google.protobuf.CodedInputStream input)
                throws java.io.IOException {
            return PARSER.parseFrom(input);
        }
        public static FrameConf parseFrom(
                com.google.protobuf.CodedInputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return PARSER.parseFrom(input, extensionRegistry);
        }
        
        /**
         * A new builder starts from the default value; newBuilder(prototype) copies the set field
         * and unknown fields from an existing message.
         */
        public static Builder newBuilder() { return Builder.create(); }
        public Builder newBuilderForType() { return newBuilder(); }
        public static Builder newBuilder(com.dorrador.tracknblog.proto.FrameConfProto.FrameConf prototype) {
            return newBuilder().mergeFrom(prototype);
        }
        public Builder toBuilder() { return newBuilder(this); }
        
        /**
         * Used by the library when this message sits inside another builder; the parent gets
         * change notifications.
         */
        @Override
        protected Builder newBuilderForType(
                BuilderParent parent) {
            Builder builder = new Builder(parent);
            return builder;
        }
        /**
         * Protobuf type {@code tracknblog.FrameConf}
         */
        public static final class Builder extends
                com.google.protobuf.GeneratedMessage.Builder<Builder>
                implements com.dorrador.tracknblog.proto.FrameConfProto.FrameConfOrBuilder {
            /**
             * Same descriptor as the message class, so both resolve to one type.
             */
            public static final com.google.protobuf.Descriptors.Descriptor
            getDescriptor() {
                return com.dorrador.tracknblog.proto.FrameConfProto.internal_static_tracknblog_FrameConf_descriptor;
            }
            
            protected FieldAccessorTable
            internalGetFieldAccessorTable() {
                return com.dorrador.tracknblog.proto.FrameConfProto.internal_static_tracknblog_FrameConf_fieldAccessorTable
                        .ensureFieldAccessorsInitialized(
                                com.dorrador.tracknblog.proto.FrameConfProto.FrameConf.class, com.dorrador.tracknblog.proto.FrameConfProto.FrameConf.Builder.class);
            }
            
            // Construct using com.dorrador.tracknblog.proto.FrameConfProto.FrameConf.newBuilder()
            private Builder() {
                maybeForceBuilderInitialization();
            }
            
            private Builder(
                    BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }
            /**
             * The condition's body is empty, so nothing is set up whatever alwaysUseFieldBuilders
             * holds.
             */
            private void maybeForceBuilderInitialization() {
                if (com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders) {
                }
            }
            private static Builder create() {
                return new Builder();
            }
            
            /**
             * Resets the value and clears its has-bit, so a built message will not write the
             * field.
             */
            public Builder clear() {
                super.clear();
                framesRecieved_ = 0L;
                bitField0_ = (bitField0_ & ~0x00000001);
                return this;
            }
            
            /**
             * Copies by building a partial message and merging it into a fresh builder.
             */
            public Builder clone() {
                return create().mergeFrom(buildPartial());
            }
            
            public com.google.protobuf.Descriptors.Descriptor
            getDescriptorForType() {
                return com.dorrador.tracknblog.proto.FrameConfProto.internal_static_tracknblog_FrameConf_descriptor;
            }
            
            public com.dorrador.tracknblog.proto.FrameConfProto.FrameConf getDefaultInstanceForType() {
                return com.dorrador.tracknblog.proto.FrameConfProto.FrameConf.getDefaultInstance();
            }
            
            /**
             * The message's isInitialized always returns true here, so the exception branch is
             * never taken and build returns what buildPartial returns.
             */
            public com.dorrador.tracknblog.proto.FrameConfProto.FrameConf build() {
                com.dorrador.tracknblog.proto.FrameConfProto.FrameConf result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }
            
            public com.dorrador.tracknblog.proto.FrameConfProto.FrameConf buildPartial() {
                com.dorrador.tracknblog.proto.FrameConfProto.FrameConf result = new com.dorrador.tracknblog.proto.FrameConfProto.FrameConf(this);
                // The builder's bit 0x1 maps to the message's bit 0x1; any other builder bits are
                // dropped.
                int from_bitField0_ = bitField0_;
                int to_bitField0_ = 0;
                if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
                    to_bitField0_ |= 0x00000001;
                }
                // The value is copied even when unset; it is 0 then, and the has-bit hides it.
                result.framesRecieved_ = framesRecieved_;
                result.bitField0_ = to_bitField0_;
                onBuilt();
                return result;
            }
            
            /**
             * Messages of another type fall back to the library's reflective merge.
             */
            public Builder mergeFrom(com.google.protobuf.Message other) {
                if (other instanceof com.dorrador.tracknblog.proto.FrameConfProto.FrameConf) {
                    return mergeFrom((com.dorrador.tracknblog.proto.FrameConfProto.FrameConf)other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }
            
            public Builder mergeFrom(com.dorrador.tracknblog.proto.FrameConfProto.FrameConf other) {
                // Identity check against the shared empty message, since merging it would change
                // nothing.
                if (other == com.dorrador.tracknblog.proto.FrameConfProto.FrameConf.getDefaultInstance()) return this;
                // Only a set field overrides. Example: the builder holds 5 and other is unset,
                // giving 5; other holds 7, giving 7.
                if (other.hasFramesRecieved()) {
                    setFramesRecieved(other.getFramesRecieved());
                }
                // Unknown fields are merged rather than replaced.
                this.mergeUnknownFields(other.getUnknownFields());
                return this;
            }
            
            public final boolean isInitialized() {
                return true;
            }
            
            public Builder mergeFrom(
                    com.google.protobuf.CodedInputStream input,
                    com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                    throws java.io.IOException {
                com.dorrador.tracknblog.proto.FrameConfProto.FrameConf parsedMessage = null;
                try {
                    parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                    // On a parse error the partly read message is merged in the finally block
                    // before the exception propagates, so fields read before the error are kept.
                    parsedMessage = (com.dorrador.tracknblog.proto.FrameConfProto.FrameConf) e.getUnfinishedMessage();
                    throw e;
                } finally {
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }
            /**
             * Builder has-bits, with the same layout as the message's.
             */
            private int bitField0_;
            
            // optional uint64 frames_recieved = 1;
            private long framesRecieved_ ;
            /**
             * <code>optional uint64 frames_recieved = 1;</code>
             */
            public boolean hasFramesRecieved() {
                return ((bitField0_ & 0x00000001) == 0x00000001);
            }
            /**
             * <code>optional uint64 frames_recieved = 1;</code>
             */
            public long getFramesRecieved() {
                return framesRecieved_;
            }
            /**
             * <code>optional uint64 frames_recieved = 1;</code>
             */
            public Builder setFramesRecieved(long value) {
                bitField0_ |= 0x00000001;
                framesRecieved_ = value;
                // onChanged tells a parent builder, if any, that this builder was modified.
                onChanged();
                return this;
            }
            /**
             * <code>optional uint64 frames_recieved = 1;</code>
             */
            public Builder clearFramesRecieved() {
                // Clearing the bit makes hasFramesRecieved false and keeps the field off the wire.
                bitField0_ = (bitField0_ & ~0x00000001);
                framesRecieved_ = 0L;
                onChanged();
                return this;
            }
            
            // @@protoc_insertion_point(builder_scope:tracknblog.FrameConf)
        }
        
        static {
            // Builds the shared empty instance with the no-init constructor, then sets the default
            // field value.
            defaultInstance = new FrameConf(true);
            defaultInstance.initFields();
        }
        
        // @@protoc_insertion_point(class_scope:tracknblog.FrameConf)
    }
    
    /**
     * Descriptor and accessor table for FrameConf, filled by the static initializer's assigner;
     * both are null until then.
     */
    private static com.google.protobuf.Descriptors.Descriptor
            internal_static_tracknblog_FrameConf_descriptor;
    private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
            internal_static_tracknblog_FrameConf_fieldAccessorTable;
    
    public static com.google.protobuf.Descriptors.FileDescriptor
    getDescriptor() {
        return descriptor;
    }
    private static com.google.protobuf.Descriptors.FileDescriptor
            descriptor;
    static {
        // Serialized file descriptor for this message, kept as a string and parsed by the library
        // at class load.
        String[] descriptorData = {
                "\n\017FrameConf.proto\022\ntracknblog\"$\n\tFrameCo" +
                        "nf\022\027\n\017frames_recieved\030\001 \001(\004B+\n\031com.airtri" +
                        "bune.tracknblogB\016FrameConfProto"
        };
        // Callback the library invokes once the file descriptor is built, to publish it into the
        // static fields.
        com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
                new com.google.protobuf.Descriptors.FileDescriptor.    InternalDescriptorAssigner() {
                    public com.google.protobuf.ExtensionRegistry assignDescriptors(
                            Descriptors.FileDescriptor root) {
                        descriptor = root;
                        // FrameConf is the only message type in the file, hence index 0.
                        internal_static_tracknblog_FrameConf_descriptor =
                                getDescriptor().getMessageTypes().get(0);
                        // FramesRecieved is matched by name to the get, set and has methods, so
                        // renaming those methods breaks reflective access.
                        internal_static_tracknblog_FrameConf_fieldAccessorTable = new
                                com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                                internal_static_tracknblog_FrameConf_descriptor,
                                new String[] { "FramesRecieved", });
                        // Returning null means no extension registry is needed.
                        return null;
                    }
                };
        // Builds the descriptor with no dependency files, then calls the assigner.
        com.google.protobuf.Descriptors.FileDescriptor
                .internalBuildGeneratedFileFrom(descriptorData,
                        new com.google.protobuf.Descriptors.FileDescriptor[] {
                        }, assigner);
    }
    
    // @@protoc_insertion_point(outer_class_scope)
}
