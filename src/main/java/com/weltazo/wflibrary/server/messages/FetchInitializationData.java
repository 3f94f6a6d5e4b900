/*
 * Defines three protocol buffer lite message types that are written and read in the standard
 * protobuf wire format. FetchedInitializationData is the top-level message; it holds five optional
 * int64 ids, an outside flag, an int32 action, a radius, and two repeated lists, one of VenueType
 * and one of Venue entries. Each message exposes only getters, and values are set through its
 * nested Builder. A Builder mutates one private result object and hands it over on buildPartial,
 * after which the builder is spent. Parsing runs static parseFrom, then newBuilder, then mergeFrom
 * reading tag by tag into the setters, then buildParsed. Writing runs writeTo, which first fixes
 * the memoized size so nested entries can be length-prefixed.
 */
package com.weltazo.wflibrary.server.messages;

import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;

/**
 * Outer holder that is never instantiated, because its constructor is private; it only groups the
 * three message classes and the static hooks they call.
 */
public final class FetchInitializationData {
    private FetchInitializationData() {}
    /**
     * No extensions are declared here, so the call leaves the given registry unchanged.
     */
    public static void registerAllExtensions(
            ExtensionRegistryLite registry) {
    }
    /**
     * Top-level message. Each optional scalar pairs a value field with a has-flag, so a field
     * explicitly set to its default can be told apart from an absent one; only flagged fields are
     * written by writeTo and copied by mergeFrom.
     */
    public static final class FetchedInitializationData extends
            GeneratedMessageLite {
        // Use FetchedInitializationData.newBuilder() to construct.
        private FetchedInitializationData() {
            // initFields is empty, so every field keeps its initializer value; Builder.create and
            // clear use this constructor to get a fresh, all-unset result.
            initFields();
        }
        /**
         * In the shown code this constructor is called only from the static block to build the
         * shared default instance, and it skips initFields.
         */
        private FetchedInitializationData(boolean noInit) {}
        
        /**
         * Shared singleton with every has-flag false. Builder.mergeFrom compares against it by
         * identity, so merging the default instance returns at once without touching the builder.
         */
        private static final FetchedInitializationData defaultInstance;
        public static FetchedInitializationData getDefaultInstance() {
            return defaultInstance;
        }
        
        public FetchedInitializationData getDefaultInstanceForType() {
            return defaultInstance;
        }
        
        // optional int64 current_venue_id = 1;
        public static final int CURRENT_VENUE_ID_FIELD_NUMBER = 1;
        /**
         * Becomes true only through the builder's setCurrentVenueId, called directly or by parsing
         * tag 8, and goes back to false through clearCurrentVenueId. While it is false,
         * getCurrentVenueId returns 0.
         */
        private boolean hasCurrentVenueId;
        private long currentVenueId_ = 0L;
        public boolean hasCurrentVenueId() { return hasCurrentVenueId; }
        public long getCurrentVenueId() { return currentVenueId_; }
        
        // optional int64 current_building_id = 2;
        public static final int CURRENT_BUILDING_ID_FIELD_NUMBER = 2;
        /**
         * Same has-flag pattern as the venue id. On the wire this field uses tag 16, which is
         * field 2 shifted left by three with varint wire type 0.
         */
        private boolean hasCurrentBuildingId;
        private long currentBuildingId_ = 0L;
        public boolean hasCurrentBuildingId() { return hasCurrentBuildingId; }
        public long getCurrentBuildingId() { return currentBuildingId_; }
        
        // optional int64 current_map_id = 3;
        public static final int CURRENT_MAP_ID_FIELD_NUMBER = 3;
        /**
         * Same pattern; its wire tag is 24, which is 3 << 3 | 0.
         */
        private boolean hasCurrentMapId;
        private long currentMapId_ = 0L;
        public boolean hasCurrentMapId() { return hasCurrentMapId; }
        public long getCurrentMapId() { return currentMapId_; }
        
        // optional int64 current_cell_id = 4;
        public static final int CURRENT_CELL_ID_FIELD_NUMBER = 4;
        /**
         * Same pattern; its wire tag is 32, which is 4 << 3 | 0.
         */
        private boolean hasCurrentCellId;
        private long currentCellId_ = 0L;
        public boolean hasCurrentCellId() { return hasCurrentCellId; }
        public long getCurrentCellId() { return currentCellId_; }
        
        // optional int64 weltazo_id = 5;
        public static final int WELTAZO_ID_FIELD_NUMBER = 5;
        /**
         * Same pattern; its wire tag is 40, which is 5 << 3 | 0.
         */
        private boolean hasWeltazoId;
        private long weltazoId_ = 0L;
        public boolean hasWeltazoId() { return hasWeltazoId; }
        public long getWeltazoId() { return weltazoId_; }
        
        // optional bool is_outside = 6;
        public static final int IS_OUTSIDE_FIELD_NUMBER = 6;
        private boolean hasIsOutside;
        /**
         * Stored as a boolean and written as a one-byte varint, so when set it costs two bytes on
         * the wire together with its tag 48.
         */
        private boolean isOutside_ = false;
        public boolean hasIsOutside() { return hasIsOutside; }
        public boolean getIsOutside() { return isOutside_; }
        
        // optional int32 action = 7;
        public static final int ACTION_FIELD_NUMBER = 7;
        private boolean hasAction;
        /**
         * Written as int32. A negative value is sign-extended in the varint and takes ten bytes
         * plus the tag, while 0 to 127 take one byte.
         */
        private int action_ = 0;
        public boolean hasAction() { return hasAction; }
        public int getAction() { return action_; }
        
        // repeated VenueType venue_types = 8;
        public static final int VENUE_TYPES_FIELD_NUMBER = 8;
        /**
         * Starts as the shared immutable empty list. Builder adders swap in an ArrayList before
         * the first add, and buildPartial wraps any such list as unmodifiable, so a built message
         * hands out a list that rejects changes.
         */
        private java.util.List<VenueType> venueTypes_ =
                java.util.Collections.emptyList();
        public java.util.List<VenueType> getVenueTypesList() {
            return venueTypes_;
        }
        public int getVenueTypesCount() { return venueTypes_.size(); }
        /**
         * Delegates to the list, so an index outside 0 to count minus 1 throws
         * IndexOutOfBoundsException, including on the initial empty list.
         */
        public VenueType getVenueTypes(int index) {
            return venueTypes_.get(index);
        }
        
        // repeated Venue venues = 9;
        public static final int VENUES_FIELD_NUMBER = 9;
        /**
         * Same lifecycle as venueTypes_: shared empty list, then a builder-owned ArrayList, then a
         * read-only wrapper after build.
         */
        private java.util.List<Venue> venues_ =
                java.util.Collections.emptyList();
        public java.util.List<Venue> getVenuesList() {
            return venues_;
        }
        public int getVenuesCount() { return venues_.size(); }
        public Venue getVenues(int index) {
            return venues_.get(index);
        }
        
        // optional int32 venue_radius = 10 [default = 1000];
        public static final int VENUE_RADIUS_FIELD_NUMBER = 10;
        private boolean hasVenueRadius;
        /**
         * When unset, the getter still returns 1000. If 1000 is set explicitly, hasVenueRadius is
         * true and the value is written even though it equals the default.
         */
        private int venueRadius_ = 1000;
        public boolean hasVenueRadius() { return hasVenueRadius; }
        public int getVenueRadius() { return venueRadius_; }
        
        /**
         * Empty because no field needs setup beyond its initializer; the constructor and the
         * static block still call it.
         */
        private void initFields() {
        }
        /**
         * There are no required fields, so this is constant true; because of that, build and
         * buildParsed never throw their uninitialized-message exceptions for this type.
         */
        public final boolean isInitialized() {
            return true;
        }
        
        /**
         * Emits fields in ascending field-number order and skips unset optionals; each list entry
         * is written as its own length-delimited record under the same field number.
         */
        public void writeTo(com.google.protobuf.CodedOutputStream output)
                                throws java.io.IOException {
            // The return value is discarded; the call fills memoizedSerializedSize here and,
            // through computeMessageSize, in every nested entry, so writeMessage reads cached
            // lengths for the prefixes instead of recomputing them.
            getSerializedSize();
            if (hasCurrentVenueId()) {
                output.writeInt64(1, getCurrentVenueId());
            }
            if (hasCurrentBuildingId()) {
                output.writeInt64(2, getCurrentBuildingId());
            }
            if (hasCurrentMapId()) {
                output.writeInt64(3, getCurrentMapId());
            }
            if (hasCurrentCellId()) {
                output.writeInt64(4, getCurrentCellId());
            }
            if (hasWeltazoId()) {
                output.writeInt64(5, getWeltazoId());
            }
            if (hasIsOutside()) {
                output.writeBool(6, getIsOutside());
            }
            if (hasAction()) {
                output.writeInt32(7, getAction());
            }
            // Each VenueType goes out with tag 66 (8 << 3 | 2), then a varint length, then its own
            // encoded fields, in list order.
            for (VenueType element : getVenueTypesList()) {
                output.writeMessage(8, element);
            }
            for (Venue element : getVenuesList()) {
                output.writeMessage(9, element);
            }
            if (hasVenueRadius()) {
                output.writeInt32(10, getVenueRadius());
            }
        }
        
        /**
         * -1 marks "not computed yet". The cached value assumes the fields no longer change after
         * the first sizing, which holds once the message has left its builder.
         */
        private int memoizedSerializedSize = -1;
        /**
         * Sums tag bytes plus value bytes for every present field. For example, current_venue_id =
         * 5 alone gives 1 tag byte plus 1 varint byte = 2; venue_radius = 1000 alone gives 1 tag
         * byte plus 2 varint bytes, since 1000 needs 10 bits, for a total of 3.
         */
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) return size;
        
            size = 0;
            if (hasCurrentVenueId()) {
                size += com.google.protobuf.CodedOutputStream
                                  .computeInt64Size(1, getCurrentVenueId());
            }
            if (hasCurrentBuildingId()) {
                size += com.google.protobuf.CodedOutputStream
                                  .computeInt64Size(2, getCurrentBuildingId());
            }
            if (hasCurrentMapId()) {
                size += com.google.protobuf.CodedOutputStream
                                  .computeInt64Size(3, getCurrentMapId());
            }
            if (hasCurrentCellId()) {
                size += com.google.protobuf.CodedOutputStream
                                  .computeInt64Size(4, getCurrentCellId());
            }
            if (hasWeltazoId()) {
                size += com.google.protobuf.CodedOutputStream
                                  .computeInt64Size(5, getWeltazoId());
            }
            if (hasIsOutside()) {
                size += com.google.protobuf.CodedOutputStream
                                  .computeBoolSize(6, getIsOutside());
            }
            if (hasAction()) {
                size += com.google.protobuf.CodedOutputStream
                                  .computeInt32Size(7, getAction());
            }
            // computeMessageSize counts the tag, the length varint and the nested size. A
            // VenueType holding only id 7 is 2 bytes inside, so it adds 1 + 1 + 2 = 4 bytes here.
            for (VenueType element : getVenueTypesList()) {
                size += com.google.protobuf.CodedOutputStream
                                  .computeMessageSize(8, element);
            }
            for (Venue element : getVenuesList()) {
                size += com.google.protobuf.CodedOutputStream
                                  .computeMessageSize(9, element);
            }
            if (hasVenueRadius()) {
                size += com.google.protobuf.CodedOutputStream
                                  .computeInt32Size(10, getVenueRadius());
            }
            memoizedSerializedSize = size;
            return size;
        }
        
        /**
         * Reads the whole ByteString into a fresh builder and then builds. Malformed bytes raise
         * InvalidProtocolBufferException; unknown fields are skipped.
         */
        public static FetchedInitializationData parseFrom(
                com.google.protobuf.ByteString data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return ((Builder) newBuilder().mergeFrom(data)).buildParsed();
        }
        public static FetchedInitializationData parseFrom(
                com.google.protobuf.ByteString data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return ((Builder) newBuilder().mergeFrom(data, extensionRegistry))
                     .buildParsed();
        }
        /**
         * Same as the ByteString form, reading a byte array from start to end.
         */
        public static FetchedInitializationData parseFrom(byte[] data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return ((Builder) newBuilder().mergeFrom(data)).buildParsed();
        }
        public static FetchedInitializationData parseFrom(
                byte[] data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return ((Builder) newBuilder().mergeFrom(data, extensionRegistry))
                     .buildParsed();
        }
        /**
         * Consumes the stream to its end as one message, so the stream cannot hold anything after
         * this message.
         */
        public static FetchedInitializationData parseFrom(java.io.InputStream input)
                throws java.io.IOException {
            return ((Builder) newBuilder().mergeFrom(input)).buildParsed();
        }
        public static FetchedInitializationData parseFrom(
                java.io.InputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return ((Builder) newBuilder().mergeFrom(input, extensionRegistry))
                     .buildParsed();
        }
        /**
         * Reads a varint length prefix and then exactly that many bytes, so several messages can
         * be read one after another from one stream. It returns null when the library's
         * mergeDelimitedFrom reports that the stream ended before any byte, so callers must check
         * for null.
         */
        public static FetchedInitializationData parseDelimitedFrom(java.io.InputStream input)
                throws java.io.IOException {
            Builder builder = newBuilder();
            if (builder.mergeDelimitedFrom(input)) {
                return builder.buildParsed();
            } else {
                return null;
            }
        }
        public static FetchedInitializationData parseDelimitedFrom(
                java.io.InputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            Builder builder = newBuilder();
            if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
                return builder.buildParsed();
            } else {
                return null;
            }
        }
        /**
         * Reads until the CodedInputStream reports end of input, or until an end-group tag if this
         * message is nested inside one.
         */
        public static FetchedInitializationData parseFrom(com.google.protobuf.CodedInputStream input)
                throws java.io.IOException {
            return ((Builder) newBuilder().mergeFrom(input)).buildParsed();
        }
        public static FetchedInitializationData parseFrom(
                com.google.protobuf.CodedInputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            // No cast is needed here, because the two-argument mergeFrom declared on Builder
            // already returns Builder.
            return newBuilder().mergeFrom(input, extensionRegistry)
                     .buildParsed();
        }
        
        /**
         * Each call returns an independent builder with its own fresh result.
         */
        public static Builder newBuilder() { return Builder.create(); }
        public Builder newBuilderForType() { return newBuilder(); }
        /**
         * Copies every set scalar and appends the list entries; the Venue and VenueType objects
         * themselves are shared by reference with the prototype.
         */
        public static Builder newBuilder(FetchedInitializationData prototype) {
            return newBuilder().mergeFrom(prototype);
        }
        /**
         * The returned builder owns new lists, so editing it never alters this message.
         */
        public Builder toBuilder() { return newBuilder(this); }
        
        /**
         * Holds one mutable result that every setter writes into directly. buildPartial transfers
         * that object and nulls the field, so a builder yields at most one message and its setters
         * cannot be used afterwards.
         */
        public static final class Builder extends
                com.google.protobuf.GeneratedMessageLite.Builder<
                  FetchedInitializationData, Builder> {
            /**
             * Null after buildPartial; clear and buildPartial check it and throw
             * IllegalStateException instead.
             */
            private FetchedInitializationData result;
            
            // Construct using FetchInitializationData.FetchedInitializationData.newBuilder()
            private Builder() {}
            
            private static Builder create() {
                Builder builder = new Builder();
                // The new result starts with all has-flags false and both lists set to the shared
                // empty list.
                builder.result = new FetchedInitializationData();
                return builder;
            }
            
            protected FetchedInitializationData internalGetResult() {
                return result;
            }
            
            /**
             * Swaps in a fresh message rather than resetting fields one by one; it refuses to run
             * after build because result is then null.
             */
            public Builder clear() {
                if (result == null) {
                    throw new IllegalStateException(
                      "Cannot call clear() after build().");
                }
                result = new FetchedInitializationData();
                return this;
            }
            
            /**
             * A new builder merged from the current result. Its lists are fresh ArrayLists,
             * because mergeFrom replaces an empty target list before addAll, so later adds on
             * either builder do not affect the other.
             */
            public Builder clone() {
                return create().mergeFrom(result);
            }
            
            public FetchedInitializationData getDefaultInstanceForType() {
                return FetchedInitializationData.getDefaultInstance();
            }
            
            public boolean isInitialized() {
                return result.isInitialized();
            }
            /**
             * The null test lets a second build fall through to buildPartial, which then reports
             * the reuse with IllegalStateException.
             */
            public FetchedInitializationData build() {
                if (result != null && !isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return buildPartial();
            }
            
            /**
             * Parse paths use this so that an incomplete message would surface as
             * InvalidProtocolBufferException, the parse error type; with isInitialized always
             * true, it simply builds.
             */
            private FetchedInitializationData buildParsed()
                    throws com.google.protobuf.InvalidProtocolBufferException {
                if (!isInitialized()) {
                    throw newUninitializedMessageException(
                      result).asInvalidProtocolBufferException();
                }
                return buildPartial();
            }
            
            /**
             * Consumes the builder: it freezes the lists and then hands over the single result
             * object.
             */
            public FetchedInitializationData buildPartial() {
                if (result == null) {
                    throw new IllegalStateException(
                      "build() has already been called on this Builder.");
                }
                // Compared by identity with the shared singleton, which is the same object
                // Collections.emptyList and clearVenueTypes use; untouched lists stay shared,
                // while lists the builder replaced get wrapped read-only.
                if (result.venueTypes_ != java.util.Collections.EMPTY_LIST) {
                  result.venueTypes_ =
                    java.util.Collections.unmodifiableList(result.venueTypes_);
                }
                if (result.venues_ != java.util.Collections.EMPTY_LIST) {
                  result.venues_ =
                    java.util.Collections.unmodifiableList(result.venues_);
                }
                FetchedInitializationData returnMe = result;
                // Dropping the reference gives sole ownership to the caller, so no later builder
                // call can mutate the returned message.
                result = null;
                return returnMe;
            }
            
            /**
             * Scalars set in other overwrite the builder's values, scalars unset in other are left
             * alone, and lists are appended. For example, venues [A] merged with [B, C] gives [A,
             * B, C], while a venue_radius of 500 in other replaces 1000 here.
             */
            public Builder mergeFrom(FetchedInitializationData other) {
                if (other == FetchedInitializationData.getDefaultInstance()) return this;
                if (other.hasCurrentVenueId()) {
                    setCurrentVenueId(other.getCurrentVenueId());
                }
                if (other.hasCurrentBuildingId()) {
                    setCurrentBuildingId(other.getCurrentBuildingId());
                }
                if (other.hasCurrentMapId()) {
                    setCurrentMapId(other.getCurrentMapId());
                }
                if (other.hasCurrentCellId()) {
                    setCurrentCellId(other.getCurrentCellId());
                }
                if (other.hasWeltazoId()) {
                    setWeltazoId(other.getWeltazoId());
                }
                if (other.hasIsOutside()) {
                    setIsOutside(other.getIsOutside());
                }
                if (other.hasAction()) {
                    setAction(other.getAction());
                }
                if (!other.venueTypes_.isEmpty()) {
                    // The shared empty list rejects addAll with UnsupportedOperationException, so
                    // it is swapped for an ArrayList first; the swap also happens if the current
                    // list is an empty ArrayList, which is harmless.
                    if (result.venueTypes_.isEmpty()) {
                        result.venueTypes_ = new java.util.ArrayList<VenueType>();
                    }
                    result.venueTypes_.addAll(other.venueTypes_);
                }
                if (!other.venues_.isEmpty()) {
                    if (result.venues_.isEmpty()) {
                        result.venues_ = new java.util.ArrayList<Venue>();
                    }
                    result.venues_.addAll(other.venues_);
                }
                if (other.hasVenueRadius()) {
                    setVenueRadius(other.getVenueRadius());
                }
                return this;
            }
            
            /**
             * Each tag is field number << 3 | wire type. A repeated scalar field overwrites its
             * value, so the last occurrence wins, while message fields 8 and 9 append in stream
             * order.
             */
            public Builder mergeFrom(
                    com.google.protobuf.CodedInputStream input,
                    com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                    throws java.io.IOException {
                while (true) {
                    int tag = input.readTag();
                    switch (tag) {
                        // readTag returns 0 at the end of input, which ends this message normally.
                        case 0:
                            
                            return this;
                        default: {
                          // The base class skips the field's bytes, so unknown fields are not kept
                          // and do not survive re-serializing; it returns false on an end-group
                          // tag, which ends a message parsed as a group.
                          if (!parseUnknownField(input, extensionRegistry, tag)) {
                              
                            return this;
                          }
                          break;
                        }
                        // Tag 8 is field 1 with varint wire type 0.
                        case 8: {
                          setCurrentVenueId(input.readInt64());
                          break;
                        }
                        case 16: {
                          setCurrentBuildingId(input.readInt64());
                          break;
                        }
                        case 24: {
                          setCurrentMapId(input.readInt64());
                          break;
                        }
                        case 32: {
                          setCurrentCellId(input.readInt64());
                          break;
                        }
                        case 40: {
                          setWeltazoId(input.readInt64());
                          break;
                        }
                        case 48: {
                          setIsOutside(input.readBool());
                          break;
                        }
                        // readInt32 keeps the low 32 bits of the varint, so a ten-byte negative
                        // encoding reads back as the original negative int.
                        case 56: {
                          setAction(input.readInt32());
                          break;
                        }
                        // Tag 66 is field 8 with wire type 2, which is length-delimited.
                        // readMessage reads the length and parses that many bytes into the
                        // sub-builder, and buildPartial then hands the entry over for appending.
                        case 66: {
                          VenueType.Builder subBuilder = VenueType.newBuilder();
                          input.readMessage(subBuilder, extensionRegistry);
                          addVenueTypes(subBuilder.buildPartial());
                          break;
                        }
                        // Tag 74 is field 9 with wire type 2; each occurrence adds one Venue, so a
                        // stream with three such records yields getVenuesCount() == 3.
                        case 74: {
                          Venue.Builder subBuilder = Venue.newBuilder();
                          input.readMessage(subBuilder, extensionRegistry);
                          addVenues(subBuilder.buildPartial());
                          break;
                        }
                        // Tag 80 is field 10 with varint wire type; once read, it sets
                        // hasVenueRadius even when the value is 1000.
                        case 80: {
                          setVenueRadius(input.readInt32());
                          break;
                        }
                    }
                }
            }
            
            
            // optional int64 current_venue_id = 1;
            public boolean hasCurrentVenueId() {
                return result.hasCurrentVenueId();
            }
            public long getCurrentVenueId() {
                return result.getCurrentVenueId();
            }
            /**
             * Sets the has-flag even for 0, so an explicitly set 0 is still written, costing 2
             * bytes.
             */
            public Builder setCurrentVenueId(long value) {
                result.hasCurrentVenueId = true;
                result.currentVenueId_ = value;
                return this;
            }
            /**
             * Resets both the flag and the value, so the field is dropped from output and reads
             * back as 0.
             */
            public Builder clearCurrentVenueId() {
                result.hasCurrentVenueId = false;
                result.currentVenueId_ = 0L;
                return this;
            }
            
            // optional int64 current_building_id = 2;
            public boolean hasCurrentBuildingId() {
                return result.hasCurrentBuildingId();
            }
            public long getCurrentBuildingId() {
                return result.getCurrentBuildingId();
            }
            public Builder setCurrentBuildingId(long value) {
                result.hasCurrentBuildingId = true;
                result.currentBuildingId_ = value;
                return this;
            }
            public Builder clearCurrentBuildingId() {
                result.hasCurrentBuildingId = false;
                result.currentBuildingId_ = 0L;
                return this;
            }
            
            // optional int64 current_map_id = 3;
            public boolean hasCurrentMapId() {
                return result.hasCurrentMapId();
            }
            public long getCurrentMapId() {
                return result.getCurrentMapId();
            }
            public Builder setCurrentMapId(long value) {
                result.hasCurrentMapId = true;
                result.currentMapId_ = value;
                return this;
            }
            public Builder clearCurrentMapId() {
                result.hasCurrentMapId = false;
                result.currentMapId_ = 0L;
                return this;
            }
            
            // optional int64 current_cell_id = 4;
            public boolean hasCurrentCellId() {
                return result.hasCurrentCellId();
            }
            public long getCurrentCellId() {
                return result.getCurrentCellId();
            }
            public Builder setCurrentCellId(long value) {
                result.hasCurrentCellId = true;
                result.currentCellId_ = value;
                return this;
            }
            public Builder clearCurrentCellId() {
                result.hasCurrentCellId = false;
                result.currentCellId_ = 0L;
                return this;
            }
            
            // optional int64 weltazo_id = 5;
            public boolean hasWeltazoId() {
                return result.hasWeltazoId();
            }
            public long getWeltazoId() {
                return result.getWeltazoId();
            }
            public Builder setWeltazoId(long value) {
                result.hasWeltazoId = true;
                result.weltazoId_ = value;
                return this;
            }
            public Builder clearWeltazoId() {
                result.hasWeltazoId = false;
                result.weltazoId_ = 0L;
                return this;
            }
            
            // optional bool is_outside = 6;
            public boolean hasIsOutside() {
                return result.hasIsOutside();
            }
            public boolean getIsOutside() {
                return result.getIsOutside();
            }
            /**
             * Setting false still marks the field present, so it is written as tag 48 followed by
             * a 0 byte.
             */
            public Builder setIsOutside(boolean value) {
                result.hasIsOutside = true;
                result.isOutside_ = value;
                return this;
            }
            public Builder clearIsOutside() {
                result.hasIsOutside = false;
                result.isOutside_ = false;
                return this;
            }
            
            // optional int32 action = 7;
            public boolean hasAction() {
                return result.hasAction();
            }
            public int getAction() {
                return result.getAction();
            }
            public Builder setAction(int value) {
                result.hasAction = true;
                result.action_ = value;
                return this;
            }
            public Builder clearAction() {
                result.hasAction = false;
                result.action_ = 0;
                return this;
            }
            
            // repeated VenueType venue_types = 8;
            public java.util.List<VenueType> getVenueTypesList() {
                // A read-only view over whatever list the builder holds right now; if a later add
                // swaps in a new ArrayList, this view keeps showing the old one.
                return java.util.Collections.unmodifiableList(
                        result.venueTypes_);
            }
            public int getVenueTypesCount() { return result.getVenueTypesCount(); }
            public VenueType getVenueTypes(int index) {
                return result.getVenueTypes(index);
            }
            /**
             * Replaces an existing entry only: index must be below getVenueTypesCount(), and on
             * the initial shared empty list the call throws.
             */
            public Builder setVenueTypes(int index, VenueType value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                result.venueTypes_.set(index, value);
                return this;
            }
            public Builder setVenueTypes(int index, VenueType.Builder builderForValue) {
                // build() consumes the passed builder, so that builder cannot be built or edited
                // again after this call.
                result.venueTypes_.set(index, builderForValue.build());
                return this;
            }
            /**
             * Null is rejected before the list is touched, so a failed call leaves the list
             * unchanged.
             */
            public Builder addVenueTypes(VenueType value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                if (result.venueTypes_.isEmpty()) {
                    result.venueTypes_ = new java.util.ArrayList<VenueType>();
                }
                result.venueTypes_.add(value);
                return this;
            }
            public Builder addVenueTypes(VenueType.Builder builderForValue) {
                // The nested builder is built, and therefore consumed, at the moment of adding.
                if (result.venueTypes_.isEmpty()) {
                    result.venueTypes_ = new java.util.ArrayList<VenueType>();
                }
                result.venueTypes_.add(builderForValue.build());
                return this;
            }
            /**
             * Makes sure the list is a writable ArrayList, then lets the base class's addAll
             * append each value in iteration order.
             */
            public Builder addAllVenueTypes(
                    Iterable<? extends VenueType> values) {
                if (result.venueTypes_.isEmpty()) {
                    result.venueTypes_ = new java.util.ArrayList<VenueType>();
                }
                super.addAll(values, result.venueTypes_);
                return this;
            }
            /**
             * Restores the shared empty list, so buildPartial leaves it unwrapped and
             * getVenueTypesCount() returns 0.
             */
            public Builder clearVenueTypes() {
                result.venueTypes_ = java.util.Collections.emptyList();
                return this;
            }
            
            // repeated Venue venues = 9;
            public java.util.List<Venue> getVenuesList() {
                return java.util.Collections.unmodifiableList(
                        result.venues_);
            }
            public int getVenuesCount() { return result.getVenuesCount(); }
            public Venue getVenues(int index) {
                return result.getVenues(index);
            }
            /**
             * Same rules as setVenueTypes: the index must name an existing entry, and null is
             * refused.
             */
            public Builder setVenues(int index, Venue value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                result.venues_.set(index, value);
                return this;
            }
            public Builder setVenues(int index, Venue.Builder builderForValue) {
                result.venues_.set(index, builderForValue.build());
                return this;
            }
            /**
             * Appends at the end, so entries are later written in the order they were added.
             */
            public Builder addVenues(Venue value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                if (result.venues_.isEmpty()) {
                    result.venues_ = new java.util.ArrayList<Venue>();
                }
                result.venues_.add(value);
                return this;
            }
            public Builder addVenues(Venue.Builder builderForValue) {
                if (result.venues_.isEmpty()) {
                    result.venues_ = new java.util.ArrayList<Venue>();
                }
                result.venues_.add(builderForValue.build());
                return this;
            }
            /**
             * Same as addAllVenueTypes, but for the venues list.
             */
            public Builder addAllVenues(
                    Iterable<? extends Venue> values) {
                if (result.venues_.isEmpty()) {
                    result.venues_ = new java.util.ArrayList<Venue>();
                }
                super.addAll(values, result.venues_);
                return this;
            }
            /**
             * Back to the shared empty list; field 9 is then absent from the output.
             */
            public Builder clearVenues() {
                result.venues_ = java.util.Collections.emptyList();
                return this;
            }
            
            // optional int32 venue_radius = 10 [default = 1000];
            public boolean hasVenueRadius() {
                return result.hasVenueRadius();
            }
            public int getVenueRadius() {
                return result.getVenueRadius();
            }
            /**
             * Any int is accepted, and no range check is applied.
             */
            public Builder setVenueRadius(int value) {
                result.hasVenueRadius = true;
                result.venueRadius_ = value;
                return this;
            }
            /**
             * Resets to 1000 so the getter matches the unset default, and the field is no longer
             * written.
             */
            public Builder clearVenueRadius() {
                result.hasVenueRadius = false;
                result.venueRadius_ = 1000;
                return this;
            }
        }
        
        static {
            // The noInit constructor builds the singleton. Calling internalForceInit makes the JVM
            // initialize the outer class first, and initFields is empty, so every field keeps its
            // unset default.
            defaultInstance = new FetchedInitializationData(true);
            FetchInitializationData.internalForceInit();
            defaultInstance.initFields();
        }
    }
    
    /**
     * Message with eight optional scalar fields and no lists: two int64, two strings, two doubles
     * and two int32 values, where the two int32 values have non-zero defaults.
     */
    public static final class Venue extends
            GeneratedMessageLite {
        // Use Venue.newBuilder() to construct.
        private Venue() {
            // As in the top-level message, initFields is empty, so the initializers give every
            // default.
            initFields();
        }
        /**
         * Used by the static block to build the default instance.
         */
        private Venue(boolean noInit) {}
        
        /**
         * All-unset singleton; Builder.mergeFrom skips it by identity.
         */
        private static final Venue defaultInstance;
        public static Venue getDefaultInstance() {
            return defaultInstance;
        }
        
        public Venue getDefaultInstanceForType() {
            return defaultInstance;
        }
        
        // optional int64 id = 1;
        public static final int ID_FIELD_NUMBER = 1;
        private boolean hasId;
        private long id_ = 0L;
        public boolean hasId() { return hasId; }
        public long getId() { return id_; }
        
        // optional string name = 2;
        public static final int NAME_FIELD_NUMBER = 2;
        private boolean hasName;
        /**
         * Reads as the default while unset; setName forbids null, so this field never holds null.
         */
        private String name_ = "";
        public boolean hasName() { return hasName; }
        public String getName() { return name_; }
        
        // optional string logo = 3;
        public static final int LOGO_FIELD_NUMBER = 3;
        private boolean hasLogo;
        private String logo_ = "";
        public boolean hasLogo() { return hasLogo; }
        public String getLogo() { return logo_; }
        
        // optional int64 type = 4;
        public static final int TYPE_FIELD_NUMBER = 4;
        private boolean hasType;
        private long type_ = 0L;
        public boolean hasType() { return hasType; }
        public long getType() { return type_; }
        
        // optional double latitude = 5;
        public static final int LATITUDE_FIELD_NUMBER = 5;
        private boolean hasLatitude;
        /**
         * Doubles use wire type 1, which is fixed 64-bit, so a set latitude always costs 9 bytes:
         * 1 tag byte (41) and 8 value bytes.
         */
        private double latitude_ = 0.0;
        public boolean hasLatitude() { return hasLatitude; }
        public double getLatitude() { return latitude_; }
        
        // optional double longitude = 6;
        public static final int LONGITUDE_FIELD_NUMBER = 6;
        private boolean hasLongitude;
        private double longitude_ = 0.0;
        public boolean hasLongitude() { return hasLongitude; }
        public double getLongitude() { return longitude_; }
        
        // optional int32 eyeshot_distance = 7 [default = 15];
        public static final int EYESHOT_DISTANCE_FIELD_NUMBER = 7;
        private boolean hasEyeshotDistance;
        /**
         * When unset, the getter returns 15; when 15 is set explicitly, it is still written, as 2
         * bytes.
         */
        private int eyeshotDistance_ = 15;
        public boolean hasEyeshotDistance() { return hasEyeshotDistance; }
        public int getEyeshotDistance() { return eyeshotDistance_; }
        
        // optional int32 browsable = 8 [default = 1];
        public static final int BROWSABLE_FIELD_NUMBER = 8;
        private boolean hasBrowsable;
        /**
         * Unset reads as 1. An explicit 0 is written and reads back as 0, which is how a reader
         * can tell it apart from the default.
         */
        private int browsable_ = 1;
        public boolean hasBrowsable() { return hasBrowsable; }
        public int getBrowsable() { return browsable_; }
        
        private void initFields() {
        }
        public final boolean isInitialized() {
            return true;
        }
        
        /**
         * Emits set fields in ascending field-number order; the getSerializedSize call first only
         * fills the size cache, since this message has no nested entries.
         */
        public void writeTo(com.google.protobuf.CodedOutputStream output)
                                throws java.io.IOException {
            getSerializedSize();
            if (hasId()) {
                output.writeInt64(1, getId());
            }
            if (hasName()) {
                output.writeString(2, getName());
            }
            if (hasLogo()) {
                output.writeString(3, getLogo());
            }
            if (hasType()) {
                output.writeInt64(4, getType());
            }
            if (hasLatitude()) {
                output.writeDouble(5, getLatitude());
            }
            if (hasLongitude()) {
                output.writeDouble(6, getLongitude());
            }
            if (hasEyeshotDistance()) {
                output.writeInt32(7, getEyeshotDistance());
            }
            if (hasBrowsable()) {
                output.writeInt32(8, getBrowsable());
            }
        }
        
        private int memoizedSerializedSize = -1;
        /**
         * computeStringSize counts UTF-8 bytes, not chars. A name of "ab" costs 1 tag + 1 length +
         * 2 bytes = 4, while a two-char name whose chars each need 2 UTF-8 bytes costs 1 + 1 + 4 =
         * 6.
         */
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) return size;
        
            size = 0;
            if (hasId()) {
                size += com.google.protobuf.CodedOutputStream
                                  .computeInt64Size(1, getId());
            }
            if (hasName()) {
                size += com.google.protobuf.CodedOutputStream
                                  .computeStringSize(2, getName());
            }
            if (hasLogo()) {
                size += com.google.protobuf.CodedOutputStream
                                  .computeStringSize(3, getLogo());
            }
            if (hasType()) {
                size += com.google.protobuf.CodedOutputStream
                                  .computeInt64Size(4, getType());
            }
            if (hasLatitude()) {
                size += com.google.protobuf.CodedOutputStream
                                  .computeDoubleSize(5, getLatitude());
            }
            if (hasLongitude()) {
                size += com.google.protobuf.CodedOutputStream
                                  .computeDoubleSize(6, getLongitude());
            }
            if (hasEyeshotDistance()) {
                size += com.google.protobuf.CodedOutputStream
                                  .computeInt32Size(7, getEyeshotDistance());
            }
            if (hasBrowsable()) {
                size += com.google.protobuf.CodedOutputStream
                                  .computeInt32Size(8, getBrowsable());
            }
            memoizedSerializedSize = size;
            return size;
        }
        
        /**
         * Same parse path as the top-level message: a fresh builder, stream mergeFrom, then
         * buildParsed.
         */
        public static Venue parseFrom(
                com.google.protobuf.ByteString data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return ((Builder) newBuilder().mergeFrom(data)).buildParsed();
        }
        public static Venue parseFrom(
                com.google.protobuf.ByteString data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return ((Builder) newBuilder().mergeFrom(data, extensionRegistry))
                     .buildParsed();
        }
        public static Venue parseFrom(byte[] data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return ((Builder) newBuilder().mergeFrom(data)).buildParsed();
        }
        public static Venue parseFrom(
                byte[] data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return ((Builder) newBuilder().mergeFrom(data, extensionRegistry))
                     .buildParsed();
        }
        public static Venue parseFrom(java.io.InputStream input)
                throws java.io.IOException {
            return ((Builder) newBuilder().mergeFrom(input)).buildParsed();
        }
        public static Venue parseFrom(
                java.io.InputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return ((Builder) newBuilder().mergeFrom(input, extensionRegistry))
                     .buildParsed();
        }
        /**
         * Returns null when the stream ends before a length prefix, so callers looping over
         * delimited Venues stop on null.
         */
        public static Venue parseDelimitedFrom(java.io.InputStream input)
                throws java.io.IOException {
            Builder builder = newBuilder();
            if (builder.mergeDelimitedFrom(input)) {
                return builder.buildParsed();
            } else {
                return null;
            }
        }
        public static Venue parseDelimitedFrom(
                java.io.InputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            Builder builder = newBuilder();
            if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
                return builder.buildParsed();
            } else {
                return null;
            }
        }
        public static Venue parseFrom(com.google.protobuf.CodedInputStream input)
                throws java.io.IOException {
            return ((Builder) newBuilder().mergeFrom(input)).buildParsed();
        }
        public static Venue parseFrom(
                com.google.protobuf.CodedInputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            // The Builder's own mergeFrom returns Builder, so buildParsed is reachable without a
            // cast.
            return newBuilder().mergeFrom(input, extensionRegistry)
                     .buildParsed();
        }
        
        public static Builder newBuilder() { return Builder.create(); }
        public Builder newBuilderForType() { return newBuilder(); }
        public static Builder newBuilder(Venue prototype) {
            return newBuilder().mergeFrom(prototype);
        }
        public Builder toBuilder() { return newBuilder(this); }
        
        /**
         * Single-use builder around one Venue result, with the same lifecycle as the top-level
         * Builder.
         */
        public static final class Builder extends
                com.google.protobuf.GeneratedMessageLite.Builder<
                  Venue, Builder> {
            private Venue result;
            
            // Construct using Venue.newBuilder()
            private Builder() {}
            
            private static Builder create() {
                Builder builder = new Builder();
                builder.result = new Venue();
                return builder;
            }
            
            protected Venue internalGetResult() {
                return result;
            }
            
            /**
             * Refused after build, because result is null then.
             */
            public Builder clear() {
                if (result == null) {
                    throw new IllegalStateException(
                      "Cannot call clear() after build().");
                }
                result = new Venue();
                return this;
            }
            
            /**
             * Copies the current values into a fresh builder; because this message has only
             * scalars and strings, no list handling is involved.
             */
            public Builder clone() {
                return create().mergeFrom(result);
            }
            
            public Venue getDefaultInstanceForType() {
                return Venue.getDefaultInstance();
            }
            
            public boolean isInitialized() {
                return result.isInitialized();
            }
            /**
             * The null check routes a repeated build to buildPartial's IllegalStateException.
             */
            public Venue build() {
                if (result != null && !isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return buildPartial();
            }
            
            private Venue buildParsed()
                    throws com.google.protobuf.InvalidProtocolBufferException {
                if (!isInitialized()) {
                    throw newUninitializedMessageException(
                      result).asInvalidProtocolBufferException();
                }
                return buildPartial();
            }
            
            /**
             * With no lists to freeze, this only hands over the result and clears the reference.
             */
            public Venue buildPartial() {
                if (result == null) {
                    throw new IllegalStateException(
                      "build() has already been called on this Builder.");
                }
                Venue returnMe = result;
                result = null;
                return returnMe;
            }
            
            /**
             * Copies only the fields other has set, so a partial Venue can patch selected fields
             * of the builder.
             */
            public Builder mergeFrom(Venue other) {
                if (other == Venue.getDefaultInstance()) return this;
                if (other.hasId()) {
                    setId(other.getId());
                }
                if (other.hasName()) {
                    setName(other.getName());
                }
                if (other.hasLogo()) {
                    setLogo(other.getLogo());
                }
                if (other.hasType()) {
                    setType(other.getType());
                }
                if (other.hasLatitude()) {
                    setLatitude(other.getLatitude());
                }
                if (other.hasLongitude()) {
                    setLongitude(other.getLongitude());
                }
                if (other.hasEyeshotDistance()) {
                    setEyeshotDistance(other.getEyeshotDistance());
                }
                if (other.hasBrowsable()) {
                    setBrowsable(other.getBrowsable());
                }
                return this;
            }
            
            /**
             * Same tag loop as the top-level parser. Later occurrences of a field overwrite
             * earlier ones, and unknown tags are skipped.
             */
            public Builder mergeFrom(
                    com.google.protobuf.CodedInputStream input,
                    com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                    throws java.io.IOException {
                while (true) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            
                            return this;
                        default: {
                          if (!parseUnknownField(input, extensionRegistry, tag)) {
                              
                            return this;
                          }
                          break;
                        }
                        case 8: {
                          setId(input.readInt64());
                          break;
                        }
                        // Tag 18 is field 2 with wire type 2: a length varint followed by UTF-8
                        // bytes.
                        case 18: {
                          setName(input.readString());
                          break;
                        }
                        case 26: {
                          setLogo(input.readString());
                          break;
                        }
                        case 32: {
                          setType(input.readInt64());
                          break;
                        }
                        // Tag 41 is field 5 with wire type 1, so exactly 8 bytes follow as a
                        // little-endian double.
                        case 41: {
                          setLatitude(input.readDouble());
                          break;
                        }
                        // Tag 49 is field 6 with wire type 1, also fixed 8 bytes.
                        case 49: {
                          setLongitude(input.readDouble());
                          break;
                        }
                        // Tag 56 is field 7 as a varint.
                        case 56: {
                          setEyeshotDistance(input.readInt32());
                          break;
                        }
                        case 64: {
                          setBrowsable(input.readInt32());
                          break;
                        }
                    }
                }
            }
            
            
            // optional int64 id = 1;
            public boolean hasId() {
                return result.hasId();
            }
            public long getId() {
                return result.getId();
            }
            public Builder setId(long value) {
                result.hasId = true;
                result.id_ = value;
                return this;
            }
            public Builder clearId() {
                result.hasId = false;
                result.id_ = 0L;
                return this;
            }
            
            // optional string name = 2;
            public boolean hasName() {
                return result.hasName();
            }
            public String getName() {
                return result.getName();
            }
            /**
             * Null throws before any state changes; any non-null string, including an empty one,
             * sets hasName.
             */
            public Builder setName(String value) {
                if (value == null) { throw new NullPointerException(); }
                result.hasName = true;
                result.name_ = value;
                return this;
            }
            public Builder clearName() {
                result.hasName = false;
                // Takes the value back from the default instance, so it matches what an unset
                // field reports.
                result.name_ = Venue.getDefaultInstance().getName();
                return this;
            }
            
            // optional string logo = 3;
            public boolean hasLogo() {
                return result.hasLogo();
            }
            public String getLogo() {
                return result.getLogo();
            }
            public Builder setLogo(String value) {
                // Same null rule as setName.
                if (value == null) { throw new NullPointerException(); }
                result.hasLogo = true;
                result.logo_ = value;
                return this;
            }
            public Builder clearLogo() {
                result.hasLogo = false;
                result.logo_ = Venue.getDefaultInstance().getLogo();
                return this;
            }
            
            // optional int64 type = 4;
            public boolean hasType() {
                return result.hasType();
            }
            public long getType() {
                return result.getType();
            }
            public Builder setType(long value) {
                result.hasType = true;
                result.type_ = value;
                return this;
            }
            public Builder clearType() {
                result.hasType = false;
                result.type_ = 0L;
                return this;
            }
            
            // optional double latitude = 5;
            public boolean hasLatitude() {
                return result.hasLatitude();
            }
            public double getLatitude() {
                return result.getLatitude();
            }
            /**
             * Any double is stored as is, including NaN and infinities; no range check is applied.
             */
            public Builder setLatitude(double value) {
                result.hasLatitude = true;
                result.latitude_ = value;
                return this;
            }
            public Builder clearLatitude() {
                result.hasLatitude = false;
                result.latitude_ = 0.0;
                return this;
            }
            
            // optional double longitude = 6;
            public boolean hasLongitude() {
                return result.hasLongitude();
            }
            public double getLongitude() {
                return result.getLongitude();
            }
            public Builder setLongitude(double value) {
                result.hasLongitude = true;
                result.longitude_ = value;
                return this;
            }
            public Builder clearLongitude() {
                result.hasLongitude = false;
                result.longitude_ = 0.0;
                return this;
            }
            
            // optional int32 eyeshot_distance = 7 [default = 15];
            public boolean hasEyeshotDistance() {
                return result.hasEyeshotDistance();
            }
            public int getEyeshotDistance() {
                return result.getEyeshotDistance();
            }
            public Builder setEyeshotDistance(int value) {
                result.hasEyeshotDistance = true;
                result.eyeshotDistance_ = value;
                return this;
            }
            public Builder clearEyeshotDistance() {
                // Resets to 15, matching the getter's unset value.
                result.hasEyeshotDistance = false;
                result.eyeshotDistance_ = 15;
                return this;
            }
            
            // optional int32 browsable = 8 [default = 1];
            public boolean hasBrowsable() {
                return result.hasBrowsable();
            }
            public int getBrowsable() {
                return result.getBrowsable();
            }
            public Builder setBrowsable(int value) {
                result.hasBrowsable = true;
                result.browsable_ = value;
                return this;
            }
            public Builder clearBrowsable() {
                result.hasBrowsable = false;
                // Resets to 1, matching the getter's unset value.
                result.browsable_ = 1;
                return this;
            }
        }
        
        static {
            // Same default-instance setup as the other two message classes.
            defaultInstance = new Venue(true);
            FetchInitializationData.internalForceInit();
            defaultInstance.initFields();
        }
    }
    
    /**
     * Small message with an optional int64 id and an optional name, carried as repeated field 8 of
     * the top-level message.
     */
    public static final class VenueType extends
            GeneratedMessageLite {
        // Use VenueType.newBuilder() to construct.
        private VenueType() {
            initFields();
        }
        /**
         * Used only by the static block to build the default instance.
         */
        private VenueType(boolean noInit) {}
        
        private static final VenueType defaultInstance;
        public static VenueType getDefaultInstance() {
            return defaultInstance;
        }
        
        public VenueType getDefaultInstanceForType() {
            return defaultInstance;
        }
        
        // optional int64 id = 1;
        public static final int ID_FIELD_NUMBER = 1;
        private boolean hasId;
        private long id_ = 0L;
        public boolean hasId() { return hasId; }
        public long getId() { return id_; }
        
        // optional string name = 2;
        public static final int NAME_FIELD_NUMBER = 2;
        private boolean hasName;
        private String name_ = "";
        public boolean hasName() { return hasName; }
        public String getName() { return name_; }
        
        private void initFields() {
        }
        public final boolean isInitialized() {
            return true;
        }
        
        /**
         * Writes id and then name, each only when set; an all-unset VenueType encodes to zero
         * bytes, and it still appears in the parent as tag 66 with length 0.
         */
        public void writeTo(com.google.protobuf.CodedOutputStream output)
                                throws java.io.IOException {
            getSerializedSize();
            if (hasId()) {
                output.writeInt64(1, getId());
            }
            if (hasName()) {
                output.writeString(2, getName());
            }
        }
        
        private int memoizedSerializedSize = -1;
        /**
         * Example: id 300 alone costs 1 tag byte plus a 2-byte varint, since 300 needs 9 bits, for
         * a total of 3; adding name "ab" makes it 7.
         */
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) return size;
        
            size = 0;
            if (hasId()) {
                size += com.google.protobuf.CodedOutputStream
                                  .computeInt64Size(1, getId());
            }
            if (hasName()) {
                size += com.google.protobuf.CodedOutputStream
                                  .computeStringSize(2, getName());
            }
            memoizedSerializedSize = size;
            return size;
        }
        
        /**
         * Same parse path as the other messages.
         */
        public static VenueType parseFrom(
                com.google.protobuf.ByteString data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return ((Builder) newBuilder().mergeFrom(data)).buildParsed();
        }
        public static VenueType parseFrom(
                com.google.protobuf.ByteString data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return ((Builder) newBuilder().mergeFrom(data, extensionRegistry))
                     .buildParsed();
        }
        public static VenueType parseFrom(byte[] data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return ((Builder) newBuilder().mergeFrom(data)).buildParsed();
        }
        public static VenueType parseFrom(
                byte[] data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return ((Builder) newBuilder().mergeFrom(data, extensionRegistry))
                     .buildParsed();
        }
        public static VenueType parseFrom(java.io.InputStream input)
                throws java.io.IOException {
            return ((Builder) newBuilder().mergeFrom(input)).buildParsed();
        }
        public static VenueType parseFrom(
                java.io.InputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return ((Builder) newBuilder().mergeFrom(input, extensionRegistry))
                     .buildParsed();
        }
        /**
         * Returns null at a clean end of stream instead of throwing.
         */
        public static VenueType parseDelimitedFrom(java.io.InputStream input)
                throws java.io.IOException {
            Builder builder = newBuilder();
            if (builder.mergeDelimitedFrom(input)) {
                return builder.buildParsed();
            } else {
                return null;
            }
        }
        public static VenueType parseDelimitedFrom(
                java.io.InputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            Builder builder = newBuilder();
            if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
                return builder.buildParsed();
            } else {
                return null;
            }
        }
        public static VenueType parseFrom(com.google.protobuf.CodedInputStream input)
                throws java.io.IOException {
            return ((Builder) newBuilder().mergeFrom(input)).buildParsed();
        }
        public static VenueType parseFrom(
                com.google.protobuf.CodedInputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return newBuilder().mergeFrom(input, extensionRegistry)
                     .buildParsed();
        }
        
        public static Builder newBuilder() { return Builder.create(); }
        public Builder newBuilderForType() { return newBuilder(); }
        public static Builder newBuilder(VenueType prototype) {
            return newBuilder().mergeFrom(prototype);
        }
        public Builder toBuilder() { return newBuilder(this); }
        
        /**
         * Single-use builder around one VenueType result.
         */
        public static final class Builder extends
                com.google.protobuf.GeneratedMessageLite.Builder<
                  VenueType, Builder> {
            private VenueType result;
            
            // Construct using VenueType.newBuilder()
            private Builder() {}
            
            private static Builder create() {
                Builder builder = new Builder();
                builder.result = new VenueType();
                return builder;
            }
            
            protected VenueType internalGetResult() {
                return result;
            }
            
            /**
             * Refused after build, because result is null then.
             */
            public Builder clear() {
                if (result == null) {
                    throw new IllegalStateException(
                      "Cannot call clear() after build().");
                }
                result = new VenueType();
                return this;
            }
            
            /**
             * Copies the current id and name into a fresh builder.
             */
            public Builder clone() {
                return create().mergeFrom(result);
            }
            
            public VenueType getDefaultInstanceForType() {
                return VenueType.getDefaultInstance();
            }
            
            public boolean isInitialized() {
                return result.isInitialized();
            }
            public VenueType build() {
                if (result != null && !isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return buildPartial();
            }
            
            private VenueType buildParsed()
                    throws com.google.protobuf.InvalidProtocolBufferException {
                if (!isInitialized()) {
                    throw newUninitializedMessageException(
                      result).asInvalidProtocolBufferException();
                }
                return buildPartial();
            }
            
            /**
             * There are no lists here, so this only transfers the result and clears the reference.
             */
            public VenueType buildPartial() {
                if (result == null) {
                    throw new IllegalStateException(
                      "build() has already been called on this Builder.");
                }
                VenueType returnMe = result;
                result = null;
                return returnMe;
            }
            
            /**
             * Copies only the fields that other has set.
             */
            public Builder mergeFrom(VenueType other) {
                if (other == VenueType.getDefaultInstance()) return this;
                if (other.hasId()) {
                    setId(other.getId());
                }
                if (other.hasName()) {
                    setName(other.getName());
                }
                return this;
            }
            
            /**
             * Reads tag 8 as the id and tag 18 as the name; any other tag is skipped, and a 0 or
             * end-group tag ends the message.
             */
            public Builder mergeFrom(
                    com.google.protobuf.CodedInputStream input,
                    com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                    throws java.io.IOException {
                while (true) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            
                            return this;
                        default: {
                          if (!parseUnknownField(input, extensionRegistry, tag)) {
                              
                            return this;
                          }
                          break;
                        }
                        case 8: {
                          setId(input.readInt64());
                          break;
                        }
                        case 18: {
                          setName(input.readString());
                          break;
                        }
                    }
                }
            }
            
            
            // optional int64 id = 1;
            public boolean hasId() {
                return result.hasId();
            }
            public long getId() {
                return result.getId();
            }
            public Builder setId(long value) {
                result.hasId = true;
                result.id_ = value;
                return this;
            }
            public Builder clearId() {
                result.hasId = false;
                result.id_ = 0L;
                return this;
            }
            
            // optional string name = 2;
            public boolean hasName() {
                return result.hasName();
            }
            public String getName() {
                return result.getName();
            }
            /**
             * Null throws before any state changes.
             */
            public Builder setName(String value) {
                if (value == null) { throw new NullPointerException(); }
                result.hasName = true;
                result.name_ = value;
                return this;
            }
            public Builder clearName() {
                result.hasName = false;
                // Resets to the default instance's name, matching an unset field.
                result.name_ = VenueType.getDefaultInstance().getName();
                return this;
            }
        }
        
        static {
            defaultInstance = new VenueType(true);
            FetchInitializationData.internalForceInit();
            defaultInstance.initFields();
        }
    }
    
    
    /**
     * Empty; the static blocks call it only so that the JVM initializes this outer class before
     * each nested default instance is finished.
     */
    public static void internalForceInit() {}
}
