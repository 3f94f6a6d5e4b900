/*
 * Defines three protocol buffer lite messages: Tag with four scalar fields, Facility with fourteen
 * scalar fields and a repeated list of int64 tag ids, and FetchedContentData, which holds repeated
 * Facility and Tag entries. Each message stores every scalar field as a value plus a has-flag, and
 * writeTo and getSerializedSize emit only flagged fields, in field-number order. Parsing always
 * starts with a fresh Builder: its stream mergeFrom reads wire tags in a loop and dispatches each
 * one to a setter or adder, and buildParsed then hands the filled object out. A Builder owns one
 * mutable result object and nulls its reference on build, so one Builder yields one message.
 * Static initializers create one shared default instance per type, which other code compares
 * against by identity.
 */
package com.weltazo.wflibrary.server.messages;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;

/**
 * Outer holder for the three message types; it has no instance state and only the two static hooks
 * below.
 */
public final class FetchContentData {
  
  /**
   * Private so the holder is never instantiated; only its nested types and static methods are
   * used.
   */
  private FetchContentData() {}
  /**
   * Does nothing, because none of these messages declare extensions; it exists so callers can
   * register extensions uniformly.
   */
  public static void registerAllExtensions(
      ExtensionRegistryLite registry) {
  }
  /**
   * Message with optional id, name, common and venue fields; every field is optional, so any
   * combination of set and unset fields is a valid message.
   */
  public static final class Tag extends
      GeneratedMessageLite {
    // Use Tag.newBuilder() to construct.
    private Tag() {
      initFields();
    }
    /**
     * Skips initFields; used only by the static block, which builds the default instance and then
     * calls initFields itself.
     */
    private Tag(boolean noInit) {}
    
    /**
     * Shared empty instance, assigned once in the static block; Builder.mergeFrom compares against
     * it by reference to skip work.
     */
    private static final Tag defaultInstance;
    public static Tag getDefaultInstance() {
      return defaultInstance;
    }
    
    public Tag getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    // optional int64 id = 1;
    public static final int ID_FIELD_NUMBER = 1;
    /**
     * The has-flag separates an explicit zero from an unset field: getId returns 0 in both cases,
     * but only a set field is written or merged.
     */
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
    
    // optional bool common = 3;
    public static final int COMMON_FIELD_NUMBER = 3;
    private boolean hasCommon;
    private boolean common_ = false;
    public boolean hasCommon() { return hasCommon; }
    public boolean getCommon() { return common_; }
    
    // optional int64 venue = 4;
    public static final int VENUE_FIELD_NUMBER = 4;
    private boolean hasVenue;
    private long venue_ = 0L;
    public boolean hasVenue() { return hasVenue; }
    public long getVenue() { return venue_; }
    
    /**
     * Empty because no field needs a value beyond its declaration initializer.
     */
    private void initFields() {
    }
    /**
     * Always true because no field is required, so the initialization checks in build and
     * buildParsed never throw for this type.
     */
    public final boolean isInitialized() {
      return true;
    }
    
    public void writeTo(CodedOutputStream output)
                        throws java.io.IOException {
      // Called only for its side effect of filling memoizedSerializedSize; the returned value is
      // discarded and the writes below do not depend on it.
      getSerializedSize();
      if (hasId()) {
        output.writeInt64(1, getId());
      }
      if (hasName()) {
        output.writeString(2, getName());
      }
      if (hasCommon()) {
        output.writeBool(3, getCommon());
      }
      if (hasVenue()) {
        output.writeInt64(4, getVenue());
      }
    }
    
    /**
     * Minus one means not yet computed; once computed, the size is reused on every later call
     * without re-checking the fields.
     */
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      // Returns the cached size when present, so the sum below runs at most once per message
      // object.
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      size = 0;
      if (hasId()) {
        // Each entry is one tag byte plus the value's varint length, so id 150 costs 1 + 2 = 3
        // bytes, while any negative id costs 1 + 10 = 11 bytes because int64 is not
        // zigzag-encoded.
        size += CodedOutputStream.computeInt64Size(1, getId());
      }
      if (hasName()) {
        // A string costs tag, length varint and UTF-8 bytes, so a two-character ASCII name costs 1
        // + 1 + 2 = 4 bytes.
        size += CodedOutputStream.computeStringSize(2, getName());
      }
      if (hasCommon()) {
        size += CodedOutputStream.computeBoolSize(3, getCommon());
      }
      if (hasVenue()) {
        size += CodedOutputStream.computeInt64Size(4, getVenue());
      }
      memoizedSerializedSize = size;
      return size;
    }
    
    /**
     * Each parseFrom overload fills a fresh Builder through the library's mergeFrom and then calls
     * buildParsed, so a malformed input surfaces as InvalidProtocolBufferException or IOException
     * and never yields a partly filled message.
     */
    public static Tag parseFrom(ByteString data)
        throws InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static Tag parseFrom(ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static Tag parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static Tag parseFrom(byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static Tag parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static Tag parseFrom(java.io.InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    /**
     * Reads one length-prefixed message; returns null instead of a message when mergeDelimitedFrom
     * reports that the stream ended before any prefix was read, so callers can loop until null.
     */
    public static Tag parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    /**
     * Same as the overload above, but passes the registry through to nested parsing.
     */
    public static Tag parseDelimitedFrom(
        java.io.InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static Tag parseFrom(CodedInputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static Tag parseFrom(CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    
    /**
     * Every Builder starts from create, which gives it a new, empty Tag as its result.
     */
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Copies only the fields that are set in the prototype, so the new Builder keeps the
     * prototype's has-flags exactly.
     */
    public static Builder newBuilder(Tag prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    /**
     * Returns a new Builder seeded from this message; changes to that Builder never touch this
     * message, because the Builder writes into its own result object.
     */
    public Builder toBuilder() { return newBuilder(this); }
    
    /**
     * Mutable front end for Tag: setters write straight into result's fields, which is why Tag's
     * fields are package-visible to this nested class.
     */
    public static final class Builder extends
        GeneratedMessageLite.Builder<Tag, Builder> {
      /**
       * The message under construction; it becomes null once buildPartial hands it out, and any
       * later call that reads it fails.
       */
      private Tag result;
      
      private Builder() {}
      
      private static Builder create() {
        Builder builder = new Builder();
        builder.result = new Tag();
        return builder;
      }
      
      protected Tag internalGetResult() {
        return result;
      }
      
      /**
       * Replaces result with a new empty Tag instead of resetting fields one by one; it throws
       * once the Builder has been built.
       */
      public Builder clear() {
        if (result == null) {
          throw new IllegalStateException(
            "Cannot call clear() after build().");
        }
        result = new Tag();
        return this;
      }
      
      /**
       * Copies the current field values into a new Builder by merging result into a fresh one, so
       * the two Builders share no state afterwards.
       */
      public Builder clone() {
        return create().mergeFrom(result);
      }
      
      public Tag getDefaultInstanceForType() {
        return Tag.getDefaultInstance();
      }
      
      public boolean isInitialized() {
        return result.isInitialized();
      }
      /**
       * The null check lets a second build fall through to buildPartial, which throws the clearer
       * IllegalStateException rather than a NullPointerException from isInitialized.
       */
      public Tag build() {
        if (result != null && !isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return buildPartial();
      }
      
      /**
       * Used only by the parse methods; it turns an initialization failure into
       * InvalidProtocolBufferException so that parsing reports one exception type.
       */
      private Tag buildParsed()
          throws InvalidProtocolBufferException {
        if (!isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return buildPartial();
      }
      
      /**
       * Gives up ownership: the returned Tag is the same object the setters wrote to, and nulling
       * result keeps this Builder from changing it afterwards.
       */
      public Tag buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        Tag returnMe = result;
        result = null;
        return returnMe;
      }
      
      /**
       * Fields set in other overwrite this Builder's values; fields unset in other leave them
       * alone. Merging {id=5} into {id=1, name="a"} gives {id=5, name="a"}.
       */
      public Builder mergeFrom(Tag other) {
        // Identity shortcut: the default instance has no field set, so merging it changes nothing.
        if (other == Tag.getDefaultInstance()) return this;
        if (other.hasId()) {
          setId(other.getId());
        }
        if (other.hasName()) {
          setName(other.getName());
        }
        if (other.hasCommon()) {
          setCommon(other.getCommon());
        }
        if (other.hasVenue()) {
          setVenue(other.getVenue());
        }
        return this;
      }
      
      /**
       * Reads wire tags until the input ends; each tag is the field number shifted left three
       * bits, ORed with the wire type.
       */
      public Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        while (true) {
          // readTag returns 0 at the end of the input or at the current limit, which is why case 0
          // ends the loop.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              
              return this;
            // Unknown or unexpected tags are skipped by parseUnknownField; it returns false on an
            // end-group tag, and that ends this message as well.
            default: {
              if (!parseUnknownField(input,
                                     extensionRegistry, tag)) {
                
                
                return this;
              }
              break;
            }
            // 8 is field 1 with wire type 0 (varint), since 1 << 3 = 8. A field repeated on the
            // wire simply overwrites, so the last value wins.
            case 8: {
              setId(input.readInt64());
              break;
            }
            // 18 is field 2 with wire type 2 (length-delimited), since (2 << 3) | 2 = 18. A name
            // sent with any other wire type goes to the default branch and is skipped.
            case 18: {
              setName(input.readString());
              break;
            }
            // 24 and 32 are fields 3 and 4 as varints; booleans and int64 share the varint wire
            // type.
            case 24: {
              setCommon(input.readBool());
              break;
            }
            case 32: {
              setVenue(input.readInt64());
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
      /**
       * Sets the flag as well as the value, so even setId(0) makes the field appear in the output
       * and be copied by mergeFrom.
       */
      public Builder setId(long value) {
        result.hasId = true;
        result.id_ = value;
        return this;
      }
      /**
       * Restores both the flag and the value, so hasId and getId read exactly as in a fresh
       * message.
       */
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
       * Rejects null, because writeTo and getSerializedSize would dereference the string.
       */
      public Builder setName(String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  result.hasName = true;
        result.name_ = value;
        return this;
      }
      /**
       * Takes the default from the shared default instance instead of a literal, so it matches the
       * field's declared initializer.
       */
      public Builder clearName() {
        result.hasName = false;
        result.name_ = getDefaultInstance().getName();
        return this;
      }
      
      // optional bool common = 3;
      public boolean hasCommon() {
        return result.hasCommon();
      }
      public boolean getCommon() {
        return result.getCommon();
      }
      /**
       * Setting common to false still marks the field present, so a false value is written as its
       * own two-byte entry.
       */
      public Builder setCommon(boolean value) {
        result.hasCommon = true;
        result.common_ = value;
        return this;
      }
      public Builder clearCommon() {
        result.hasCommon = false;
        result.common_ = false;
        return this;
      }
      
      // optional int64 venue = 4;
      public boolean hasVenue() {
        return result.hasVenue();
      }
      public long getVenue() {
        return result.getVenue();
      }
      public Builder setVenue(long value) {
        result.hasVenue = true;
        result.venue_ = value;
        return this;
      }
      public Builder clearVenue() {
        result.hasVenue = false;
        result.venue_ = 0L;
        return this;
      }
    }
    
    static {
      // Built with the noInit constructor, then forced to load the outer class, and only then
      // initialized, so it exists before any getDefaultInstance call.
      defaultInstance = new Tag(true);
      // Runs the outer class's empty static method, which ensures the outer class is loaded
      // whenever this nested class is.
      FetchContentData.internalForceInit();
      defaultInstance.initFields();
    }
  }
  
  /**
   * Message with optional id, text, location and visibility fields plus a repeated tag_ids list;
   * all fields are optional.
   */
  public static final class Facility extends
      GeneratedMessageLite {
    // Use Facility.newBuilder() to construct.
    private Facility() {
      initFields();
    }
    private Facility(boolean noInit) {}
    
    /**
     * Shared empty Facility; it is never modified after the static block finishes.
     */
    private static final Facility defaultInstance;
    public static Facility getDefaultInstance() {
      return defaultInstance;
    }
    
    public Facility getDefaultInstanceForType() {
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
    
    // optional string description = 3;
    public static final int DESCRIPTION_FIELD_NUMBER = 3;
    private boolean hasDescription;
    private String description_ = "";
    public boolean hasDescription() { return hasDescription; }
    public String getDescription() { return description_; }
    
    // optional string url = 4;
    public static final int URL_FIELD_NUMBER = 4;
    private boolean hasUrl;
    private String url_ = "";
    public boolean hasUrl() { return hasUrl; }
    public String getUrl() { return url_; }
    
    // optional string logo = 5;
    public static final int LOGO_FIELD_NUMBER = 5;
    private boolean hasLogo;
    private String logo_ = "";
    public boolean hasLogo() { return hasLogo; }
    public String getLogo() { return logo_; }
    
    // optional string contact_number = 6;
    public static final int CONTACT_NUMBER_FIELD_NUMBER = 6;
    private boolean hasContactNumber;
    private String contactNumber_ = "";
    public boolean hasContactNumber() { return hasContactNumber; }
    public String getContactNumber() { return contactNumber_; }
    
    // optional int64 map_id = 7;
    public static final int MAP_ID_FIELD_NUMBER = 7;
    private boolean hasMapId;
    private long mapId_ = 0L;
    public boolean hasMapId() { return hasMapId; }
    public long getMapId() { return mapId_; }
    
    // optional int64 building_id = 8;
    public static final int BUILDING_ID_FIELD_NUMBER = 8;
    private boolean hasBuildingId;
    private long buildingId_ = 0L;
    public boolean hasBuildingId() { return hasBuildingId; }
    public long getBuildingId() { return buildingId_; }
    
    // optional int64 region_id = 9;
    public static final int REGION_ID_FIELD_NUMBER = 9;
    private boolean hasRegionId;
    private long regionId_ = 0L;
    public boolean hasRegionId() { return hasRegionId; }
    public long getRegionId() { return regionId_; }
    
    // optional int64 venue_id = 10;
    public static final int VENUE_ID_FIELD_NUMBER = 10;
    private boolean hasVenueId;
    private long venueId_ = 0L;
    public boolean hasVenueId() { return hasVenueId; }
    public long getVenueId() { return venueId_; }
    
    // repeated int64 tag_ids = 11;
    public static final int TAG_IDS_FIELD_NUMBER = 11;
    /**
     * Starts as the shared immutable empty list; the Builder replaces it with an ArrayList on the
     * first add, and buildPartial wraps it unmodifiable.
     */
    private java.util.List<java.lang.Long> tagIds_ =
      java.util.Collections.emptyList();
    /**
     * Returns the stored list itself; on a built message it is either the shared empty list or an
     * unmodifiable wrapper, so callers cannot add to it.
     */
    public java.util.List<java.lang.Long> getTagIdsList() {
      return tagIds_;
    }
    public int getTagIdsCount() { return tagIds_.size(); }
    /**
     * Unboxes the stored Long; an index outside zero to count minus one throws from the list.
     */
    public long getTagIds(int index) {
      return tagIds_.get(index);
    }
    
    // optional int64 cell_id = 12;
    public static final int CELL_ID_FIELD_NUMBER = 12;
    private boolean hasCellId;
    private long cellId_ = 0L;
    public boolean hasCellId() { return hasCellId; }
    public long getCellId() { return cellId_; }
    
    // optional int64 x = 13;
    public static final int X_FIELD_NUMBER = 13;
    private boolean hasX;
    private long x_ = 0L;
    public boolean hasX() { return hasX; }
    public long getX() { return x_; }
    
    // optional int64 y = 14;
    public static final int Y_FIELD_NUMBER = 14;
    private boolean hasY;
    private long y_ = 0L;
    public boolean hasY() { return hasY; }
    public long getY() { return y_; }
    
    // optional int64 visibility = 15;
    public static final int VISIBILITY_FIELD_NUMBER = 15;
    private boolean hasVisibility;
    private long visibility_ = 0L;
    public boolean hasVisibility() { return hasVisibility; }
    public long getVisibility() { return visibility_; }
    
    private void initFields() {
    }
    /**
     * Always true, as no field is required.
     */
    public final boolean isInitialized() {
      return true;
    }
    
    public void writeTo(CodedOutputStream output)
                        throws java.io.IOException {
      // Fills the size cache; the return value is not used by the writes that follow.
      getSerializedSize();
      if (hasId()) {
        output.writeInt64(1, getId());
      }
      if (hasName()) {
        output.writeString(2, getName());
      }
      if (hasDescription()) {
        output.writeString(3, getDescription());
      }
      if (hasUrl()) {
        output.writeString(4, getUrl());
      }
      if (hasLogo()) {
        output.writeString(5, getLogo());
      }
      if (hasContactNumber()) {
        output.writeString(6, getContactNumber());
      }
      if (hasMapId()) {
        output.writeInt64(7, getMapId());
      }
      if (hasBuildingId()) {
        output.writeInt64(8, getBuildingId());
      }
      if (hasRegionId()) {
        output.writeInt64(9, getRegionId());
      }
      if (hasVenueId()) {
        output.writeInt64(10, getVenueId());
      }
      // Each id is written as its own field 11 entry with tag byte 88, one entry per element,
      // instead of a single packed block.
      for (long element : getTagIdsList()) {
        output.writeInt64(11, element);
      }
      if (hasCellId()) {
        output.writeInt64(12, getCellId());
      }
      if (hasX()) {
        output.writeInt64(13, getX());
      }
      if (hasY()) {
        output.writeInt64(14, getY());
      }
      if (hasVisibility()) {
        output.writeInt64(15, getVisibility());
      }
    }
    
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      size = 0;
      if (hasId()) {
        size += CodedOutputStream.computeInt64Size(1, getId());
      }
      if (hasName()) {
        size += CodedOutputStream.computeStringSize(2, getName());
      }
      if (hasDescription()) {
        size += CodedOutputStream.computeStringSize(3, getDescription());
      }
      if (hasUrl()) {
        size += CodedOutputStream.computeStringSize(4, getUrl());
      }
      if (hasLogo()) {
        size += CodedOutputStream.computeStringSize(5, getLogo());
      }
      if (hasContactNumber()) {
        size += CodedOutputStream.computeStringSize(6, getContactNumber());
      }
      if (hasMapId()) {
        size += CodedOutputStream.computeInt64Size(7, getMapId());
      }
      if (hasBuildingId()) {
        size += CodedOutputStream.computeInt64Size(8, getBuildingId());
      }
      if (hasRegionId()) {
        size += CodedOutputStream.computeInt64Size(9, getRegionId());
      }
      if (hasVenueId()) {
        size += CodedOutputStream.computeInt64Size(10, getVenueId());
      }
      {
        // Adds the varint lengths of all ids, then one tag byte per id, because tag 88 (field 11,
        // varint) fits in a single byte. For ids [1, 300], that is (1 + 2) + 2 = 5 bytes.
        int dataSize = 0;
        for (long element : getTagIdsList()) {
          dataSize += CodedOutputStream
            .computeInt64SizeNoTag(element);
        }
        size += dataSize;
        // The factor is the tag's byte length, which stays 1 for every field up to 15; a field
        // number of 16 or more would need two bytes.
        size += 1 * getTagIdsList().size();
      }
      if (hasCellId()) {
        size += CodedOutputStream.computeInt64Size(12, getCellId());
      }
      if (hasX()) {
        size += CodedOutputStream.computeInt64Size(13, getX());
      }
      if (hasY()) {
        size += CodedOutputStream.computeInt64Size(14, getY());
      }
      if (hasVisibility()) {
        size += CodedOutputStream.computeInt64Size(15, getVisibility());
      }
      memoizedSerializedSize = size;
      return size;
    }
    
    /**
     * Parse entry points mirror Tag's: fresh Builder, merge, then buildParsed.
     */
    public static Facility parseFrom(ByteString data)
        throws InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static Facility parseFrom(ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static Facility parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static Facility parseFrom(byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static Facility parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static Facility parseFrom(java.io.InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    /**
     * Returns null when the stream ends before a length prefix, and returns a message otherwise.
     */
    public static Facility parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static Facility parseDelimitedFrom(
        java.io.InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static Facility parseFrom(CodedInputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static Facility parseFrom(CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(Facility prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }
    
    /**
     * Mutable front end for Facility, writing into result until buildPartial hands it out.
     */
    public static final class Builder extends
        GeneratedMessageLite.Builder<Facility, Builder> {
      /**
       * Null after build; clear, build and buildPartial check for that, and other members read it
       * without a check.
       */
      private Facility result;
      
      private Builder() {}
      
      private static Builder create() {
        Builder builder = new Builder();
        builder.result = new Facility();
        return builder;
      }
      
      protected Facility internalGetResult() {
        return result;
      }
      
      /**
       * A new Facility also drops any tag_ids list, because the new object starts with the shared
       * empty list.
       */
      public Builder clear() {
        if (result == null) {
          throw new IllegalStateException(
            "Cannot call clear() after build().");
        }
        result = new Facility();
        return this;
      }
      
      public Builder clone() {
        return create().mergeFrom(result);
      }
      
      public Facility getDefaultInstanceForType() {
        return Facility.getDefaultInstance();
      }
      
      public boolean isInitialized() {
        return result.isInitialized();
      }
      public Facility build() {
        if (result != null && !isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return buildPartial();
      }
      
      private Facility buildParsed()
          throws InvalidProtocolBufferException {
        if (!isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return buildPartial();
      }
      
      /**
       * Besides handing out result, it freezes tag_ids so that the built message exposes no
       * mutable list.
       */
      public Facility buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        // Reference comparison with EMPTY_LIST, the object emptyList() returns, leaves an
        // untouched or cleared list as the shared empty list instead of wrapping it.
        if (result.tagIds_ != java.util.Collections.EMPTY_LIST) {
          result.tagIds_ =
            java.util.Collections.unmodifiableList(result.tagIds_);
        }
        Facility returnMe = result;
        result = null;
        return returnMe;
      }
      
      /**
       * Scalar fields follow last-set-wins as in Tag, but tag ids are appended: merging [3] into
       * [1, 2] gives [1, 2, 3].
       */
      public Builder mergeFrom(Facility other) {
        if (other == Facility.getDefaultInstance()) return this;
        if (other.hasId()) {
          setId(other.getId());
        }
        if (other.hasName()) {
          setName(other.getName());
        }
        if (other.hasDescription()) {
          setDescription(other.getDescription());
        }
        if (other.hasUrl()) {
          setUrl(other.getUrl());
        }
        if (other.hasLogo()) {
          setLogo(other.getLogo());
        }
        if (other.hasContactNumber()) {
          setContactNumber(other.getContactNumber());
        }
        if (other.hasMapId()) {
          setMapId(other.getMapId());
        }
        if (other.hasBuildingId()) {
          setBuildingId(other.getBuildingId());
        }
        if (other.hasRegionId()) {
          setRegionId(other.getRegionId());
        }
        if (other.hasVenueId()) {
          setVenueId(other.getVenueId());
        }
        if (!other.tagIds_.isEmpty()) {
          // A list that is still the shared immutable empty list cannot be added to, so it is
          // replaced by a fresh ArrayList first.
          if (result.tagIds_.isEmpty()) {
            result.tagIds_ = new java.util.ArrayList<java.lang.Long>();
          }
          result.tagIds_.addAll(other.tagIds_);
        }
        if (other.hasCellId()) {
          setCellId(other.getCellId());
        }
        if (other.hasX()) {
          setX(other.getX());
        }
        if (other.hasY()) {
          setY(other.getY());
        }
        if (other.hasVisibility()) {
          setVisibility(other.getVisibility());
        }
        return this;
      }
      
      /**
       * Same dispatch loop as Tag's; cases 8 through 80 are fields 1 to 10 as varints or strings,
       * and field 11 has two tags.
       */
      public Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              
              return this;
            default: {
              if (!parseUnknownField(input,
                                     extensionRegistry, tag)) {
                
                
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
            case 26: {
              setDescription(input.readString());
              break;
            }
            case 34: {
              setUrl(input.readString());
              break;
            }
            case 42: {
              setLogo(input.readString());
              break;
            }
            case 50: {
              setContactNumber(input.readString());
              break;
            }
            case 56: {
              setMapId(input.readInt64());
              break;
            }
            case 64: {
              setBuildingId(input.readInt64());
              break;
            }
            case 72: {
              setRegionId(input.readInt64());
              break;
            }
            case 80: {
              setVenueId(input.readInt64());
              break;
            }
            case 88: {
              // 88 is field 11 as a single varint, the unpacked form; each occurrence appends one
              // id.
              addTagIds(input.readInt64());
              break;
            }
            // 90 is field 11 with wire type 2, the packed form: one length, then back-to-back
            // varints. A length of 3 holding 1 (one byte) and 300 (two bytes) appends two ids.
            case 90: {
              int length = input.readRawVarint32();
              // pushLimit makes the input report end of data after the packed block, so
              // getBytesUntilLimit reaches 0 exactly there; popLimit then restores the outer
              // limit.
              int oldLimit = input.pushLimit(length);
              while(input.getBytesUntilLimit() > 0) {
                addTagIds(input.readInt64());
              }
              input.popLimit(oldLimit);
              break;
            }
            // 96, 104, 112 and 120 are fields 12 to 15 as varints; 120 is still below 128, so
            // every tag in this switch is one byte.
            case 96: {
              setCellId(input.readInt64());
              break;
            }
            case 104: {
              setX(input.readInt64());
              break;
            }
            case 112: {
              setY(input.readInt64());
              break;
            }
            case 120: {
              setVisibility(input.readInt64());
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
       * Rejects null, as every string setter of this message does.
       */
      public Builder setName(String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  result.hasName = true;
        result.name_ = value;
        return this;
      }
      /**
       * Resets the value from the default instance and drops the flag, so the name is neither
       * written nor merged.
       */
      public Builder clearName() {
        result.hasName = false;
        result.name_ = getDefaultInstance().getName();
        return this;
      }
      
      // optional string description = 3;
      public boolean hasDescription() {
        return result.hasDescription();
      }
      public String getDescription() {
        return result.getDescription();
      }
      public Builder setDescription(String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  result.hasDescription = true;
        result.description_ = value;
        return this;
      }
      public Builder clearDescription() {
        result.hasDescription = false;
        result.description_ = getDefaultInstance().getDescription();
        return this;
      }
      
      // optional string url = 4;
      public boolean hasUrl() {
        return result.hasUrl();
      }
      public String getUrl() {
        return result.getUrl();
      }
      public Builder setUrl(String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  result.hasUrl = true;
        result.url_ = value;
        return this;
      }
      public Builder clearUrl() {
        result.hasUrl = false;
        result.url_ = getDefaultInstance().getUrl();
        return this;
      }
      
      // optional string logo = 5;
      public boolean hasLogo() {
        return result.hasLogo();
      }
      public String getLogo() {
        return result.getLogo();
      }
      public Builder setLogo(String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  result.hasLogo = true;
        result.logo_ = value;
        return this;
      }
      public Builder clearLogo() {
        result.hasLogo = false;
        result.logo_ = getDefaultInstance().getLogo();
        return this;
      }
      
      // optional string contact_number = 6;
      public boolean hasContactNumber() {
        return result.hasContactNumber();
      }
      public String getContactNumber() {
        return result.getContactNumber();
      }
      public Builder setContactNumber(String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  result.hasContactNumber = true;
        result.contactNumber_ = value;
        return this;
      }
      public Builder clearContactNumber() {
        result.hasContactNumber = false;
        result.contactNumber_ = getDefaultInstance().getContactNumber();
        return this;
      }
      
      // optional int64 map_id = 7;
      public boolean hasMapId() {
        return result.hasMapId();
      }
      public long getMapId() {
        return result.getMapId();
      }
      public Builder setMapId(long value) {
        result.hasMapId = true;
        result.mapId_ = value;
        return this;
      }
      public Builder clearMapId() {
        result.hasMapId = false;
        result.mapId_ = 0L;
        return this;
      }
      
      // optional int64 building_id = 8;
      public boolean hasBuildingId() {
        return result.hasBuildingId();
      }
      public long getBuildingId() {
        return result.getBuildingId();
      }
      public Builder setBuildingId(long value) {
        result.hasBuildingId = true;
        result.buildingId_ = value;
        return this;
      }
      public Builder clearBuildingId() {
        result.hasBuildingId = false;
        result.buildingId_ = 0L;
        return this;
      }
      
      // optional int64 region_id = 9;
      public boolean hasRegionId() {
        return result.hasRegionId();
      }
      public long getRegionId() {
        return result.getRegionId();
      }
      public Builder setRegionId(long value) {
        result.hasRegionId = true;
        result.regionId_ = value;
        return this;
      }
      public Builder clearRegionId() {
        result.hasRegionId = false;
        result.regionId_ = 0L;
        return this;
      }
      
      // optional int64 venue_id = 10;
      public boolean hasVenueId() {
        return result.hasVenueId();
      }
      public long getVenueId() {
        return result.getVenueId();
      }
      public Builder setVenueId(long value) {
        result.hasVenueId = true;
        result.venueId_ = value;
        return this;
      }
      public Builder clearVenueId() {
        result.hasVenueId = false;
        result.venueId_ = 0L;
        return this;
      }
      
      // repeated int64 tag_ids = 11;
      public java.util.List<java.lang.Long> getTagIdsList() {
        // Returns a read-only view of the live list, so later adds through this Builder show up in
        // a list obtained earlier.
        return java.util.Collections.unmodifiableList(result.tagIds_);
      }
      public int getTagIdsCount() {
        return result.getTagIdsCount();
      }
      public long getTagIds(int index) {
        return result.getTagIds(index);
      }
      /**
       * Replaces an existing entry only; the index must already exist, so it cannot grow the list,
       * and it fails while the list is still the shared empty one.
       */
      public Builder setTagIds(int index, long value) {
        result.tagIds_.set(index, value);
        return this;
      }
      /**
       * Swaps the shared empty list for an ArrayList before the first add. An ArrayList that is
       * empty is also replaced, which loses nothing.
       */
      public Builder addTagIds(long value) {
        if (result.tagIds_.isEmpty()) {
          result.tagIds_ = new java.util.ArrayList<java.lang.Long>();
        }
        result.tagIds_.add(value);
        return this;
      }
      /**
       * Ensures a mutable list first, then lets the library base class's addAll append every
       * value.
       */
      public Builder addAllTagIds(
          java.lang.Iterable<? extends java.lang.Long> values) {
        if (result.tagIds_.isEmpty()) {
          result.tagIds_ = new java.util.ArrayList<java.lang.Long>();
        }
        super.addAll(values, result.tagIds_);
        return this;
      }
      /**
       * Points back at the shared empty list, so buildPartial will skip wrapping it.
       */
      public Builder clearTagIds() {
        result.tagIds_ = java.util.Collections.emptyList();
        return this;
      }
      
      // optional int64 cell_id = 12;
      public boolean hasCellId() {
        return result.hasCellId();
      }
      public long getCellId() {
        return result.getCellId();
      }
      public Builder setCellId(long value) {
        result.hasCellId = true;
        result.cellId_ = value;
        return this;
      }
      public Builder clearCellId() {
        result.hasCellId = false;
        result.cellId_ = 0L;
        return this;
      }
      
      // optional int64 x = 13;
      public boolean hasX() {
        return result.hasX();
      }
      public long getX() {
        return result.getX();
      }
      public Builder setX(long value) {
        result.hasX = true;
        result.x_ = value;
        return this;
      }
      public Builder clearX() {
        result.hasX = false;
        result.x_ = 0L;
        return this;
      }
      
      // optional int64 y = 14;
      public boolean hasY() {
        return result.hasY();
      }
      public long getY() {
        return result.getY();
      }
      public Builder setY(long value) {
        result.hasY = true;
        result.y_ = value;
        return this;
      }
      public Builder clearY() {
        result.hasY = false;
        result.y_ = 0L;
        return this;
      }
      
      // optional int64 visibility = 15;
      public boolean hasVisibility() {
        return result.hasVisibility();
      }
      public long getVisibility() {
        return result.getVisibility();
      }
      public Builder setVisibility(long value) {
        result.hasVisibility = true;
        result.visibility_ = value;
        return this;
      }
      public Builder clearVisibility() {
        result.hasVisibility = false;
        result.visibility_ = 0L;
        return this;
      }
    }
    
    static {
      // Same ordering as Tag's static block: create without init, force the outer class to load,
      // then initFields.
      defaultInstance = new Facility(true);
      FetchContentData.internalForceInit();
      defaultInstance.initFields();
    }
  }
  
  /**
   * Container message holding repeated Facility entries (field 1) and repeated Tag entries (field
   * 2), each as an embedded, length-delimited message.
   */
  public static final class FetchedContentData extends
      GeneratedMessageLite {
    // Use FetchedContentData.newBuilder() to construct.
    private FetchedContentData() {
      initFields();
    }
    private FetchedContentData(boolean noInit) {}
    
    private static final FetchedContentData defaultInstance;
    public static FetchedContentData getDefaultInstance() {
      return defaultInstance;
    }
    
    public FetchedContentData getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    // repeated Facility facilities = 1;
    public static final int FACILITIES_FIELD_NUMBER = 1;
    /**
     * Starts as the shared empty list; it is replaced with an ArrayList when the Builder first
     * adds to it.
     */
    private java.util.List<Facility> facilities_ =
      java.util.Collections.emptyList();
    /**
     * Returns the stored list, which is unmodifiable or the shared empty list once the message is
     * built.
     */
    public java.util.List<Facility> getFacilitiesList() {
      return facilities_;
    }
    public int getFacilitiesCount() { return facilities_.size(); }
    public Facility getFacilities(int index) {
      return facilities_.get(index);
    }
    
    // repeated Tag tags = 2;
    public static final int TAGS_FIELD_NUMBER = 2;
    private java.util.List<Tag> tags_ =
      java.util.Collections.emptyList();
    public java.util.List<Tag> getTagsList() {
      return tags_;
    }
    public int getTagsCount() { return tags_.size(); }
    public Tag getTags(int index) {
      return tags_.get(index);
    }
    
    private void initFields() {
    }
    public final boolean isInitialized() {
      return true;
    }
    
    public void writeTo(CodedOutputStream output)
                        throws java.io.IOException {
      // computeMessageSize asks each element for its size, which each element caches, so the
      // length prefixes that writeMessage writes below reuse those cached values instead of
      // recomputing them.
      getSerializedSize();
      for (Facility element : getFacilitiesList()) {
        output.writeMessage(1, element);
      }
      for (Tag element : getTagsList()) {
        output.writeMessage(2, element);
      }
    }
    
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      size = 0;
      // Each entry costs a tag byte, a length varint and the element's own size, so a Tag of 4
      // bytes costs 1 + 1 + 4 = 6 bytes here.
      for (Facility element : getFacilitiesList()) {
        size += CodedOutputStream
          .computeMessageSize(1, element);
      }
      for (Tag element : getTagsList()) {
        size += CodedOutputStream
          .computeMessageSize(2, element);
      }
      memoizedSerializedSize = size;
      return size;
    }
    
    /**
     * Parse entry points as in the other messages; nested Facility and Tag entries are parsed
     * inside the Builder's loop.
     */
    public static FetchedContentData parseFrom(ByteString data)
        throws InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static FetchedContentData parseFrom(ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static FetchedContentData parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static FetchedContentData parseFrom(byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static FetchedContentData parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static FetchedContentData parseFrom(java.io.InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    /**
     * Returns null at the end of the stream, so a caller can read several delimited containers in
     * a loop.
     */
    public static FetchedContentData parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static FetchedContentData parseDelimitedFrom(
        java.io.InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static FetchedContentData parseFrom(CodedInputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static FetchedContentData parseFrom(CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(FetchedContentData prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }
    
    /**
     * Mutable front end for FetchedContentData; its two lists move from the shared empty list to
     * ArrayList on first add.
     */
    public static final class Builder extends
        GeneratedMessageLite.Builder<FetchedContentData, Builder> {
      /**
       * Null once built; clear and both build methods check for this, and other members read it
       * without a check.
       */
      private FetchedContentData result;
      
      private Builder() {}
      
      private static Builder create() {
        Builder builder = new Builder();
        builder.result = new FetchedContentData();
        return builder;
      }
      
      protected FetchedContentData internalGetResult() {
        return result;
      }
      
      public Builder clear() {
        if (result == null) {
          throw new IllegalStateException(
            "Cannot call clear() after build().");
        }
        result = new FetchedContentData();
        return this;
      }
      
      public Builder clone() {
        return create().mergeFrom(result);
      }
      
      public FetchedContentData getDefaultInstanceForType() {
        return FetchedContentData.getDefaultInstance();
      }
      
      public boolean isInitialized() {
        return result.isInitialized();
      }
      public FetchedContentData build() {
        if (result != null && !isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return buildPartial();
      }
      
      private FetchedContentData buildParsed()
          throws InvalidProtocolBufferException {
        if (!isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return buildPartial();
      }
      
      /**
       * Freezes both lists before handing out result; lists that are still the shared empty list
       * are left as they are.
       */
      public FetchedContentData buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        if (result.facilities_ != java.util.Collections.EMPTY_LIST) {
          result.facilities_ =
            java.util.Collections.unmodifiableList(result.facilities_);
        }
        if (result.tags_ != java.util.Collections.EMPTY_LIST) {
          result.tags_ =
            java.util.Collections.unmodifiableList(result.tags_);
        }
        FetchedContentData returnMe = result;
        result = null;
        return returnMe;
      }
      
      /**
       * Appends other's entries to this Builder's lists; the Facility and Tag objects themselves
       * are added by reference, not copied.
       */
      public Builder mergeFrom(FetchedContentData other) {
        if (other == FetchedContentData.getDefaultInstance()) return this;
        if (!other.facilities_.isEmpty()) {
          if (result.facilities_.isEmpty()) {
            result.facilities_ = new java.util.ArrayList<Facility>();
          }
          result.facilities_.addAll(other.facilities_);
        }
        if (!other.tags_.isEmpty()) {
          if (result.tags_.isEmpty()) {
            result.tags_ = new java.util.ArrayList<Tag>();
          }
          result.tags_.addAll(other.tags_);
        }
        return this;
      }
      
      /**
       * Reads embedded messages until the input ends; fields that are unknown or sent with the
       * wrong wire type are skipped by the default branch.
       */
      public Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              
              return this;
            default: {
              if (!parseUnknownField(input,
                                     extensionRegistry, tag)) {
                
                
                return this;
              }
              break;
            }
            // 10 is field 1 as a length-delimited message. readMessage limits the input to the
            // declared length and merges it into the sub-Builder, whose built Facility is then
            // appended.
            case 10: {
              Facility.Builder subBuilder = Facility.newBuilder();
              input.readMessage(subBuilder, extensionRegistry);
              // buildPartial skips the initialization check; that is harmless because Facility has
              // no required fields, and isInitialized always returns true.
              addFacilities(subBuilder.buildPartial());
              break;
            }
            // 18 is field 2, handled the same way for Tag entries.
            case 18: {
              Tag.Builder subBuilder = Tag.newBuilder();
              input.readMessage(subBuilder, extensionRegistry);
              addTags(subBuilder.buildPartial());
              break;
            }
          }
        }
      }
      
      
      // repeated Facility facilities = 1;
      public java.util.List<Facility> getFacilitiesList() {
        // Read-only view of the live list, so it reflects later adds and sets on this Builder.
        return java.util.Collections.unmodifiableList(result.facilities_);
      }
      public int getFacilitiesCount() {
        return result.getFacilitiesCount();
      }
      public Facility getFacilities(int index) {
        return result.getFacilities(index);
      }
      /**
       * Replaces an existing entry, rejecting null; the index must be within the current count.
       */
      public Builder setFacilities(int index, Facility value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.facilities_.set(index, value);
        return this;
      }
      /**
       * Calls build on the given Builder, which consumes it: the same Facility.Builder cannot be
       * built again.
       */
      public Builder setFacilities(int index, Facility.Builder builderForValue) {
        result.facilities_.set(index, builderForValue.build());
        return this;
      }
      /**
       * Rejects null before adding, because writeTo and getSerializedSize call methods on every
       * element.
       */
      public Builder addFacilities(Facility value) {
        if (value == null) {
          throw new NullPointerException();
        }
        if (result.facilities_.isEmpty()) {
          result.facilities_ = new java.util.ArrayList<Facility>();
        }
        result.facilities_.add(value);
        return this;
      }
      /**
       * Builds the given Builder and appends the result; that Builder is used up afterwards.
       */
      public Builder addFacilities(Facility.Builder builderForValue) {
        if (result.facilities_.isEmpty()) {
          result.facilities_ = new java.util.ArrayList<Facility>();
        }
        result.facilities_.add(builderForValue.build());
        return this;
      }
      /**
       * Ensures a mutable list, then the library base class appends every element of values.
       */
      public Builder addAllFacilities(
          java.lang.Iterable<? extends Facility> values) {
        if (result.facilities_.isEmpty()) {
          result.facilities_ = new java.util.ArrayList<Facility>();
        }
        super.addAll(values, result.facilities_);
        return this;
      }
      /**
       * Resets to the shared empty list, so buildPartial will leave it unwrapped.
       */
      public Builder clearFacilities() {
        result.facilities_ = java.util.Collections.emptyList();
        return this;
      }
      
      // repeated Tag tags = 2;
      public java.util.List<Tag> getTagsList() {
        return java.util.Collections.unmodifiableList(result.tags_);
      }
      public int getTagsCount() {
        return result.getTagsCount();
      }
      public Tag getTags(int index) {
        return result.getTags(index);
      }
      /**
       * Same null rule and index bound as setFacilities, for the tags list.
       */
      public Builder setTags(int index, Tag value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.tags_.set(index, value);
        return this;
      }
      public Builder setTags(int index, Tag.Builder builderForValue) {
        result.tags_.set(index, builderForValue.build());
        return this;
      }
      /**
       * Swaps in an ArrayList on first add, then appends the Tag by reference.
       */
      public Builder addTags(Tag value) {
        if (value == null) {
          throw new NullPointerException();
        }
        if (result.tags_.isEmpty()) {
          result.tags_ = new java.util.ArrayList<Tag>();
        }
        result.tags_.add(value);
        return this;
      }
      public Builder addTags(Tag.Builder builderForValue) {
        if (result.tags_.isEmpty()) {
          result.tags_ = new java.util.ArrayList<Tag>();
        }
        result.tags_.add(builderForValue.build());
        return this;
      }
      public Builder addAllTags(
          java.lang.Iterable<? extends Tag> values) {
        if (result.tags_.isEmpty()) {
          result.tags_ = new java.util.ArrayList<Tag>();
        }
        super.addAll(values, result.tags_);
        return this;
      }
      public Builder clearTags() {
        result.tags_ = java.util.Collections.emptyList();
        return this;
      }
    }
    
    static {
      // Creates the empty container for getDefaultInstance, in the same order as the other two
      // static blocks.
      defaultInstance = new FetchedContentData(true);
      FetchContentData.internalForceInit();
      defaultInstance.initFields();
    }
  }
  
  /**
   * Empty on purpose: each nested class calls it from its static block so that loading any message
   * also loads this outer class.
   */
  public static void internalForceInit() {}
}
