/*
 * Defines two message types for a compact binary wire format built on the protobuf-lite runtime.
 * Building holds a required 64-bit id and optional venue id, name, coordinates, two map anchor
 * points, two GPS anchor points, and scale, rotation, skew and translation values.
 * FetchedBuildingData holds an ordered list of Building. Each field keeps a has-flag beside its
 * value; getSerializedSize memoizes the encoded byte count, and writeTo emits only the fields
 * whose flag is set, in ascending field-number order. Parsing always goes through a Builder:
 * mergeFrom reads tags until the input ends, then buildParsed rejects any Building, top-level or
 * nested, that lacks its id. A Builder edits one message object in place and hands that object
 * over on build, after which the Builder can't be used again.
 */
package com.weltazo.wflibrary.server.messages;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Outer holder for the two message classes; the private constructor keeps it from being
 * instantiated.
 */
public final class FetchBuildingData {
  private FetchBuildingData() {}
  /**
   * Adds nothing to the registry, because the body is empty.
   */
  public static void registerAllExtensions(
      ExtensionRegistryLite registry) {
  }
  /**
   * Empty on purpose. Each message's static initializer calls it, and calling a static method
   * forces this outer class to be initialized before the message's default instance is finished.
   */
  public static void internalForceInit() {}

  /**
   * Immutable once built. Instances are created only through Builder, which fills in the has-flags
   * and values directly.
   */
  public static final class Building extends GeneratedMessageLite {
    // Use Building.newBuilder() to construct.
    private Building() {
      // initFields is empty, so every field keeps its declared default and every has-flag starts
      // false.
      initFields();
    }
    /**
     * Used only by the static block to create the shared default instance, skipping initFields.
     */
    private Building(boolean noInit) {}
    
    /**
     * One shared instance with no field set. Builder.mergeFrom compares against it by identity to
     * skip a merge that would change nothing.
     */
    private static final Building defaultInstance;
    public static Building getDefaultInstance() {
      return defaultInstance;
    }
    
    public Building getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    // required int64 id = 1;
    public static final int ID_FIELD_NUMBER = 1;
    /**
     * Tracks presence apart from the value, so an id that was explicitly set to 0 can be told
     * apart from an id that was never set; isInitialized and writeTo both test this flag.
     */
    private boolean hasId;
    private long id_ = 0L;
    public boolean hasId() { return hasId; }
    public long getId() { return id_; }
    
    // optional int64 venue_id = 2;
    public static final int VENUE_ID_FIELD_NUMBER = 2;
    private boolean hasVenueId;
    private long venueId_ = 0L;
    public boolean hasVenueId() { return hasVenueId; }
    public long getVenueId() { return venueId_; }
    
    // optional string name = 3;
    public static final int NAME_FIELD_NUMBER = 3;
    private boolean hasName;
    /**
     * Only setName assigns a new value, and it rejects null, so getName never returns null.
     */
    private String name_ = "";
    public boolean hasName() { return hasName; }
    public String getName() { return name_; }
    
    // optional double latitude = 4;
    public static final int LATITUDE_FIELD_NUMBER = 4;
    private boolean hasLatitude;
    private double latitude_ = 0D;
    public boolean hasLatitude() { return hasLatitude; }
    public double getLatitude() { return latitude_; }
    
    // optional double longitude = 5;
    public static final int LONGITUDE_FIELD_NUMBER = 5;
    private boolean hasLongitude;
    private double longitude_ = 0D;
    public boolean hasLongitude() { return hasLongitude; }
    public double getLongitude() { return longitude_; }
    
    // optional int32 map_anchor_x1 = 6;
    public static final int MAP_ANCHOR_X1_FIELD_NUMBER = 6;
    private boolean hasMapAnchorX1;
    private int mapAnchorX1_ = 0;
    public boolean hasMapAnchorX1() { return hasMapAnchorX1; }
    public int getMapAnchorX1() { return mapAnchorX1_; }
    
    // optional int32 map_anchor_y1 = 7;
    public static final int MAP_ANCHOR_Y1_FIELD_NUMBER = 7;
    private boolean hasMapAnchorY1;
    private int mapAnchorY1_ = 0;
    public boolean hasMapAnchorY1() { return hasMapAnchorY1; }
    public int getMapAnchorY1() { return mapAnchorY1_; }
    
    // optional int32 map_anchor_x2 = 8;
    public static final int MAP_ANCHOR_X2_FIELD_NUMBER = 8;
    private boolean hasMapAnchorX2;
    private int mapAnchorX2_ = 0;
    public boolean hasMapAnchorX2() { return hasMapAnchorX2; }
    public int getMapAnchorX2() { return mapAnchorX2_; }
    
    // optional int32 map_anchor_y2 = 9;
    public static final int MAP_ANCHOR_Y2_FIELD_NUMBER = 9;
    private boolean hasMapAnchorY2;
    private int mapAnchorY2_ = 0;
    public boolean hasMapAnchorY2() { return hasMapAnchorY2; }
    public int getMapAnchorY2() { return mapAnchorY2_; }
    
    // optional double gps_anchor_lat1 = 10;
    public static final int GPS_ANCHOR_LAT1_FIELD_NUMBER = 10;
    private boolean hasGpsAnchorLat1;
    private double gpsAnchorLat1_ = 0D;
    public boolean hasGpsAnchorLat1() { return hasGpsAnchorLat1; }
    public double getGpsAnchorLat1() { return gpsAnchorLat1_; }
    
    // optional double gps_anchor_lng1 = 11;
    public static final int GPS_ANCHOR_LNG1_FIELD_NUMBER = 11;
    private boolean hasGpsAnchorLng1;
    private double gpsAnchorLng1_ = 0D;
    public boolean hasGpsAnchorLng1() { return hasGpsAnchorLng1; }
    public double getGpsAnchorLng1() { return gpsAnchorLng1_; }
    
    // optional double gps_anchor_lat2 = 12;
    public static final int GPS_ANCHOR_LAT2_FIELD_NUMBER = 12;
    private boolean hasGpsAnchorLat2;
    private double gpsAnchorLat2_ = 0D;
    public boolean hasGpsAnchorLat2() { return hasGpsAnchorLat2; }
    public double getGpsAnchorLat2() { return gpsAnchorLat2_; }
    
    // optional double gps_anchor_lng2 = 13;
    public static final int GPS_ANCHOR_LNG2_FIELD_NUMBER = 13;
    private boolean hasGpsAnchorLng2;
    private double gpsAnchorLng2_ = 0D;
    public boolean hasGpsAnchorLng2() { return hasGpsAnchorLng2; }
    public double getGpsAnchorLng2() { return gpsAnchorLng2_; }
    
    // optional double scale_x = 14;
    public static final int SCALE_X_FIELD_NUMBER = 14;
    private boolean hasScaleX;
    private double scaleX_ = 0D;
    public boolean hasScaleX() { return hasScaleX; }
    public double getScaleX() { return scaleX_; }
    
    // optional double scale_y = 15;
    public static final int SCALE_Y_FIELD_NUMBER = 15;
    private boolean hasScaleY;
    private double scaleY_ = 0D;
    public boolean hasScaleY() { return hasScaleY; }
    public double getScaleY() { return scaleY_; }
    
    // optional double rotation = 16;
    public static final int ROTATION_FIELD_NUMBER = 16;
    private boolean hasRotation;
    private double rotation_ = 0D;
    public boolean hasRotation() { return hasRotation; }
    public double getRotation() { return rotation_; }
    
    // optional double skew = 17;
    public static final int SKEW_FIELD_NUMBER = 17;
    private boolean hasSkew;
    private double skew_ = 0D;
    public boolean hasSkew() { return hasSkew; }
    public double getSkew() { return skew_; }
    
    // optional int32 translation_x = 18;
    public static final int TRANSLATION_X_FIELD_NUMBER = 18;
    private boolean hasTranslationX;
    private int translationX_ = 0;
    public boolean hasTranslationX() { return hasTranslationX; }
    public int getTranslationX() { return translationX_; }
    
    // optional int32 translation_y = 19;
    public static final int TRANSLATION_Y_FIELD_NUMBER = 19;
    private boolean hasTranslationY;
    private int translationY_ = 0;
    public boolean hasTranslationY() { return hasTranslationY; }
    public int getTranslationY() { return translationY_; }
    
    /**
     * Has nothing to do, because each field's default comes from its own initializer.
     */
    private void initFields() {
    }
    /**
     * Only id is required. For example, a Building with a name but no id returns false here, so
     * build throws UninitializedMessageException and parsing throws
     * InvalidProtocolBufferException.
     */
    public final boolean isInitialized() {
      if (!hasId) return false;
      return true;
    }
    
    public void writeTo(CodedOutputStream output)
                        throws java.io.IOException {
      // The return value is discarded. The call is made for its side effect of filling
      // memoizedSerializedSize before any bytes are written.
      getSerializedSize();
      // Each field is written only if its flag is set, so an unset field costs zero bytes on the
      // wire, and the order matches the field numbers.
      if (hasId()) {
        output.writeInt64(1, getId());
      }
      if (hasVenueId()) {
        output.writeInt64(2, getVenueId());
      }
      if (hasName()) {
        // Written as a length-prefixed UTF-8 byte string after the tag.
        output.writeString(3, getName());
      }
      if (hasLatitude()) {
        output.writeDouble(4, getLatitude());
      }
      if (hasLongitude()) {
        output.writeDouble(5, getLongitude());
      }
      if (hasMapAnchorX1()) {
        // An int32 goes out as a varint, and a negative value is sign-extended to 64 bits. For
        // example, -1 takes 10 value bytes plus 1 tag byte, 11 in all.
        output.writeInt32(6, getMapAnchorX1());
      }
      if (hasMapAnchorY1()) {
        output.writeInt32(7, getMapAnchorY1());
      }
      if (hasMapAnchorX2()) {
        output.writeInt32(8, getMapAnchorX2());
      }
      if (hasMapAnchorY2()) {
        output.writeInt32(9, getMapAnchorY2());
      }
      if (hasGpsAnchorLat1()) {
        output.writeDouble(10, getGpsAnchorLat1());
      }
      if (hasGpsAnchorLng1()) {
        output.writeDouble(11, getGpsAnchorLng1());
      }
      if (hasGpsAnchorLat2()) {
        output.writeDouble(12, getGpsAnchorLat2());
      }
      if (hasGpsAnchorLng2()) {
        output.writeDouble(13, getGpsAnchorLng2());
      }
      if (hasScaleX()) {
        output.writeDouble(14, getScaleX());
      }
      if (hasScaleY()) {
        output.writeDouble(15, getScaleY());
      }
      if (hasRotation()) {
        output.writeDouble(16, getRotation());
      }
      if (hasSkew()) {
        output.writeDouble(17, getSkew());
      }
      if (hasTranslationX()) {
        output.writeInt32(18, getTranslationX());
      }
      if (hasTranslationY()) {
        output.writeInt32(19, getTranslationY());
      }
    }
    
    /**
     * -1 means not yet computed. A computed size starts from 0 and only adds field sizes. The
     * cache assumes the message no longer changes, which holds because the Builder drops its
     * reference once it hands the object over.
     */
    private int memoizedSerializedSize = -1;
    /**
     * Returns the exact number of bytes writeTo will produce, adding tag plus value for each set
     * field in the same conditions writeTo uses.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      size = 0;
      if (hasId()) {
        // For example, id 150 costs 3 bytes: 1 byte for tag 8 and 2 bytes for the varint 150.
        size += CodedOutputStream.computeInt64Size(1, getId());
      }
      if (hasVenueId()) {
        size += CodedOutputStream.computeInt64Size(2, getVenueId());
      }
      if (hasName()) {
        size += CodedOutputStream.computeStringSize(3, getName());
      }
      if (hasLatitude()) {
        // A double is a fixed 8-byte value, so fields 4 to 15 each add 9 bytes with their 1-byte
        // tag.
        size += CodedOutputStream.computeDoubleSize(4, getLatitude());
      }
      if (hasLongitude()) {
        size += CodedOutputStream.computeDoubleSize(5, getLongitude());
      }
      if (hasMapAnchorX1()) {
        size += CodedOutputStream.computeInt32Size(6, getMapAnchorX1());
      }
      if (hasMapAnchorY1()) {
        size += CodedOutputStream.computeInt32Size(7, getMapAnchorY1());
      }
      if (hasMapAnchorX2()) {
        size += CodedOutputStream.computeInt32Size(8, getMapAnchorX2());
      }
      if (hasMapAnchorY2()) {
        size += CodedOutputStream.computeInt32Size(9, getMapAnchorY2());
      }
      if (hasGpsAnchorLat1()) {
        size += CodedOutputStream.computeDoubleSize(10, getGpsAnchorLat1());
      }
      if (hasGpsAnchorLng1()) {
        size += CodedOutputStream.computeDoubleSize(11, getGpsAnchorLng1());
      }
      if (hasGpsAnchorLat2()) {
        size += CodedOutputStream.computeDoubleSize(12, getGpsAnchorLat2());
      }
      if (hasGpsAnchorLng2()) {
        size += CodedOutputStream.computeDoubleSize(13, getGpsAnchorLng2());
      }
      if (hasScaleX()) {
        size += CodedOutputStream.computeDoubleSize(14, getScaleX());
      }
      if (hasScaleY()) {
        size += CodedOutputStream.computeDoubleSize(15, getScaleY());
      }
      if (hasRotation()) {
        // Tags from field 16 up exceed 127 and need 2 varint bytes, so rotation and skew each add
        // 10 bytes rather than 9.
        size += CodedOutputStream.computeDoubleSize(16, getRotation());
      }
      if (hasSkew()) {
        size += CodedOutputStream.computeDoubleSize(17, getSkew());
      }
      if (hasTranslationX()) {
        // The tag 144 needs two bytes as well, on top of the varint value.
        size += CodedOutputStream.computeInt32Size(18, getTranslationX());
      }
      if (hasTranslationY()) {
        size += CodedOutputStream.computeInt32Size(19, getTranslationY());
      }
      memoizedSerializedSize = size;
      return size;
    }
    
    /**
     * Every parseFrom overload follows the same path: a fresh Builder, an inherited mergeFrom over
     * the given source, then buildParsed. That last step turns a missing id into
     * InvalidProtocolBufferException.
     */
    public static FetchBuildingData.Building parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static FetchBuildingData.Building parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static FetchBuildingData.Building parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static FetchBuildingData.Building parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    /**
     * Reads the stream to its end as one message, so the stream must not carry anything after this
     * message.
     */
    public static FetchBuildingData.Building parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static FetchBuildingData.Building parseFrom(
        java.io.InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    /**
     * Reads a varint length prefix and then exactly that many bytes. It returns null when
     * mergeDelimitedFrom reports that the stream ended before the prefix, which lets a caller read
     * back-to-back messages until it gets null.
     */
    public static FetchBuildingData.Building parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      FetchBuildingData.Building.Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static FetchBuildingData.Building parseDelimitedFrom(
        java.io.InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      FetchBuildingData.Building.Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    /**
     * Lets the caller share one CodedInputStream across several reads. Parsing still stops at the
     * first 0 tag, which marks the end of the input.
     */
    public static FetchBuildingData.Building parseFrom(CodedInputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static FetchBuildingData.Building parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    
    /**
     * Each call returns a Builder with its own fresh, empty Building.
     */
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Copies only the fields set in prototype into a new Builder; unset fields keep their
     * defaults.
     */
    public static Builder newBuilder(FetchBuildingData.Building prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    /**
     * The setters write into the new Builder's own object, so edits there never show up in this
     * message.
     */
    public Builder toBuilder() { return newBuilder(this); }
    
    /**
     * Mutable front for one Building. Its setters write the has-flag and value straight into
     * result.
     */
    public static final class Builder extends
        GeneratedMessageLite.Builder<
          FetchBuildingData.Building, Builder>  {
      /**
       * The message under construction, not a copy. It becomes null once buildPartial hands it
       * over, and every later use depends on that null.
       */
      private FetchBuildingData.Building result;
      
      // Construct using FetchBuildingData.Building.newBuilder()
      private Builder() {}
      
      private static Builder create() {
        Builder builder = new Builder();
        builder.result = new FetchBuildingData.Building();
        return builder;
      }
      
      /**
       * Lets the library's base Builder read the message being built.
       */
      protected FetchBuildingData.Building internalGetResult() {
        return result;
      }
      
      /**
       * Discards every set field by swapping in a fresh Building. After a build, result is null
       * and this throws instead.
       */
      public Builder clear() {
        if (result == null) {
          throw new IllegalStateException(
            "Cannot call clear() after build().");
        }
        result = new FetchBuildingData.Building();
        return this;
      }
      
      /**
       * Copies the currently set fields into an independent Builder, so the two can then be
       * changed separately.
       */
      public Builder clone() {
        return create().mergeFrom(result);
      }
      
      public FetchBuildingData.Building getDefaultInstanceForType() {
        return FetchBuildingData.Building.getDefaultInstance();
      }
      
      /**
       * Asks result whether id is set.
       */
      public boolean isInitialized() {
        return result.isInitialized();
      }
      /**
       * The null check lets a second build() skip the required-field test and reach buildPartial,
       * which reports the reuse with IllegalStateException.
       */
      public FetchBuildingData.Building build() {
        if (result != null && !isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return buildPartial();
      }
      
      /**
       * Used only by the parse methods. A missing id becomes InvalidProtocolBufferException, a
       * subclass of IOException, so parse callers see one kind of failure.
       */
      private FetchBuildingData.Building buildParsed()
          throws InvalidProtocolBufferException {
        if (!isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return buildPartial();
      }
      
      /**
       * Skips the required-field check, so it can return a Building without an id.
       */
      public FetchBuildingData.Building buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        FetchBuildingData.Building returnMe = result;
        // Dropping the reference stops later setter calls from changing a message that has already
        // been returned; any such call now hits a null result and fails.
        result = null;
        return returnMe;
      }
      
      /**
       * Overwrites only the fields that other has set. For example, a builder with id 5 and name A
       * merged with an other that has only name B ends with id 5 and name B.
       */
      public Builder mergeFrom(FetchBuildingData.Building other) {
        // The default instance has no flags set, so merging it would change nothing.
        if (other == FetchBuildingData.Building.getDefaultInstance()) return this;
        if (other.hasId()) {
          setId(other.getId());
        }
        if (other.hasVenueId()) {
          setVenueId(other.getVenueId());
        }
        if (other.hasName()) {
          setName(other.getName());
        }
        if (other.hasLatitude()) {
          setLatitude(other.getLatitude());
        }
        if (other.hasLongitude()) {
          setLongitude(other.getLongitude());
        }
        if (other.hasMapAnchorX1()) {
          setMapAnchorX1(other.getMapAnchorX1());
        }
        if (other.hasMapAnchorY1()) {
          setMapAnchorY1(other.getMapAnchorY1());
        }
        if (other.hasMapAnchorX2()) {
          setMapAnchorX2(other.getMapAnchorX2());
        }
        if (other.hasMapAnchorY2()) {
          setMapAnchorY2(other.getMapAnchorY2());
        }
        if (other.hasGpsAnchorLat1()) {
          setGpsAnchorLat1(other.getGpsAnchorLat1());
        }
        if (other.hasGpsAnchorLng1()) {
          setGpsAnchorLng1(other.getGpsAnchorLng1());
        }
        if (other.hasGpsAnchorLat2()) {
          setGpsAnchorLat2(other.getGpsAnchorLat2());
        }
        if (other.hasGpsAnchorLng2()) {
          setGpsAnchorLng2(other.getGpsAnchorLng2());
        }
        if (other.hasScaleX()) {
          setScaleX(other.getScaleX());
        }
        if (other.hasScaleY()) {
          setScaleY(other.getScaleY());
        }
        if (other.hasRotation()) {
          setRotation(other.getRotation());
        }
        if (other.hasSkew()) {
          setSkew(other.getSkew());
        }
        if (other.hasTranslationX()) {
          setTranslationX(other.getTranslationX());
        }
        if (other.hasTranslationY()) {
          setTranslationY(other.getTranslationY());
        }
        return this;
      }
      
      /**
       * Reads tag after tag until readTag returns 0, which means the input has ended. A tag is the
       * field number shifted left by 3, ORed with the wire type. A field that appears twice keeps
       * its last value, since each case simply calls the setter.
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
              // Unknown tags are skipped by the base class. A false return, which comes from an
              // end-group tag, ends this message.
              if (!parseUnknownField(input, extensionRegistry, tag)) {
                return this;
              }
              break;
            }
            // 8 is field 1 with wire type 0 (varint). A field 1 sent with another wire type gives
            // a different tag, falls to default and is skipped, not read.
            case 8: {
              setId(input.readInt64());
              break;
            }
            case 16: {
              setVenueId(input.readInt64());
              break;
            }
            // 26 is field 3 with wire type 2, a length-delimited value.
            case 26: {
              setName(input.readString());
              break;
            }
            // 33 is field 4 with wire type 1, a fixed 64-bit value that holds the double.
            case 33: {
              setLatitude(input.readDouble());
              break;
            }
            case 41: {
              setLongitude(input.readDouble());
              break;
            }
            case 48: {
              setMapAnchorX1(input.readInt32());
              break;
            }
            case 56: {
              setMapAnchorY1(input.readInt32());
              break;
            }
            case 64: {
              setMapAnchorX2(input.readInt32());
              break;
            }
            case 72: {
              setMapAnchorY2(input.readInt32());
              break;
            }
            // 81 is field 10 with wire type 1.
            case 81: {
              setGpsAnchorLat1(input.readDouble());
              break;
            }
            case 89: {
              setGpsAnchorLng1(input.readDouble());
              break;
            }
            case 97: {
              setGpsAnchorLat2(input.readDouble());
              break;
            }
            case 105: {
              setGpsAnchorLng2(input.readDouble());
              break;
            }
            case 113: {
              setScaleX(input.readDouble());
              break;
            }
            case 121: {
              setScaleY(input.readDouble());
              break;
            }
            // 129 is field 16 with wire type 1. The tag takes two bytes on the wire, but readTag
            // returns it already decoded.
            case 129: {
              setRotation(input.readDouble());
              break;
            }
            case 137: {
              setSkew(input.readDouble());
              break;
            }
            // 144 is field 18 with wire type 0.
            case 144: {
              setTranslationX(input.readInt32());
              break;
            }
            case 152: {
              setTranslationY(input.readInt32());
              break;
            }
          }
        }
      }
      
      
      // required int64 id = 1;
      public boolean hasId() {
        return result.hasId();
      }
      public long getId() {
        return result.getId();
      }
      /**
       * Marks id as present. This alone makes isInitialized return true.
       */
      public Builder setId(long value) {
        result.hasId = true;
        result.id_ = value;
        return this;
      }
      /**
       * Unsetting the required id makes build and parsing fail again until setId is called.
       */
      public Builder clearId() {
        result.hasId = false;
        result.id_ = 0L;
        return this;
      }
      
      // optional int64 venue_id = 2;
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
      
      // optional string name = 3;
      public boolean hasName() {
        return result.hasName();
      }
      public String getName() {
        return result.getName();
      }
      /**
       * Rejects null so that name_ is always a real string when writeTo and getSerializedSize read
       * it.
       */
      public Builder setName(String value) {
        if (value == null) { throw new NullPointerException(); }
        result.hasName = true;
        result.name_ = value;
        return this;
      }
      public Builder clearName() {
        result.hasName = false;
        // Restores the value from the shared default instance rather than a literal.
        result.name_ = getDefaultInstance().getName();
        return this;
      }
      
      // optional double latitude = 4;
      public boolean hasLatitude() {
        return result.hasLatitude();
      }
      public double getLatitude() {
        return result.getLatitude();
      }
      public Builder setLatitude(double value) {
        result.hasLatitude = true;
        result.latitude_ = value;
        return this;
      }
      public Builder clearLatitude() {
        result.hasLatitude = false;
        result.latitude_ = 0D;
        return this;
      }
      
      // optional double longitude = 5;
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
        result.longitude_ = 0D;
        return this;
      }
      
      // optional int32 map_anchor_x1 = 6;
      public boolean hasMapAnchorX1() {
        return result.hasMapAnchorX1();
      }
      public int getMapAnchorX1() {
        return result.getMapAnchorX1();
      }
      /**
       * Any int value is accepted, negative ones included; see writeTo for their 10-byte varint
       * cost.
       */
      public Builder setMapAnchorX1(int value) {
        result.hasMapAnchorX1 = true;
        result.mapAnchorX1_ = value;
        return this;
      }
      public Builder clearMapAnchorX1() {
        result.hasMapAnchorX1 = false;
        result.mapAnchorX1_ = 0;
        return this;
      }
      
      // optional int32 map_anchor_y1 = 7;
      public boolean hasMapAnchorY1() {
        return result.hasMapAnchorY1();
      }
      public int getMapAnchorY1() {
        return result.getMapAnchorY1();
      }
      public Builder setMapAnchorY1(int value) {
        result.hasMapAnchorY1 = true;
        result.mapAnchorY1_ = value;
        return this;
      }
      public Builder clearMapAnchorY1() {
        result.hasMapAnchorY1 = false;
        result.mapAnchorY1_ = 0;
        return this;
      }
      
      // optional int32 map_anchor_x2 = 8;
      public boolean hasMapAnchorX2() {
        return result.hasMapAnchorX2();
      }
      public int getMapAnchorX2() {
        return result.getMapAnchorX2();
      }
      public Builder setMapAnchorX2(int value) {
        result.hasMapAnchorX2 = true;
        result.mapAnchorX2_ = value;
        return this;
      }
      public Builder clearMapAnchorX2() {
        result.hasMapAnchorX2 = false;
        result.mapAnchorX2_ = 0;
        return this;
      }
      
      // optional int32 map_anchor_y2 = 9;
      public boolean hasMapAnchorY2() {
        return result.hasMapAnchorY2();
      }
      public int getMapAnchorY2() {
        return result.getMapAnchorY2();
      }
      public Builder setMapAnchorY2(int value) {
        result.hasMapAnchorY2 = true;
        result.mapAnchorY2_ = value;
        return this;
      }
      public Builder clearMapAnchorY2() {
        result.hasMapAnchorY2 = false;
        result.mapAnchorY2_ = 0;
        return this;
      }
      
      // optional double gps_anchor_lat1 = 10;
      public boolean hasGpsAnchorLat1() {
        return result.hasGpsAnchorLat1();
      }
      public double getGpsAnchorLat1() {
        return result.getGpsAnchorLat1();
      }
      /**
       * Accepts any double, NaN and infinities included; nothing checks the range.
       */
      public Builder setGpsAnchorLat1(double value) {
        result.hasGpsAnchorLat1 = true;
        result.gpsAnchorLat1_ = value;
        return this;
      }
      public Builder clearGpsAnchorLat1() {
        result.hasGpsAnchorLat1 = false;
        result.gpsAnchorLat1_ = 0D;
        return this;
      }
      
      // optional double gps_anchor_lng1 = 11;
      public boolean hasGpsAnchorLng1() {
        return result.hasGpsAnchorLng1();
      }
      public double getGpsAnchorLng1() {
        return result.getGpsAnchorLng1();
      }
      public Builder setGpsAnchorLng1(double value) {
        result.hasGpsAnchorLng1 = true;
        result.gpsAnchorLng1_ = value;
        return this;
      }
      public Builder clearGpsAnchorLng1() {
        result.hasGpsAnchorLng1 = false;
        result.gpsAnchorLng1_ = 0D;
        return this;
      }
      
      // optional double gps_anchor_lat2 = 12;
      public boolean hasGpsAnchorLat2() {
        return result.hasGpsAnchorLat2();
      }
      public double getGpsAnchorLat2() {
        return result.getGpsAnchorLat2();
      }
      public Builder setGpsAnchorLat2(double value) {
        result.hasGpsAnchorLat2 = true;
        result.gpsAnchorLat2_ = value;
        return this;
      }
      public Builder clearGpsAnchorLat2() {
        result.hasGpsAnchorLat2 = false;
        result.gpsAnchorLat2_ = 0D;
        return this;
      }
      
      // optional double gps_anchor_lng2 = 13;
      public boolean hasGpsAnchorLng2() {
        return result.hasGpsAnchorLng2();
      }
      public double getGpsAnchorLng2() {
        return result.getGpsAnchorLng2();
      }
      public Builder setGpsAnchorLng2(double value) {
        result.hasGpsAnchorLng2 = true;
        result.gpsAnchorLng2_ = value;
        return this;
      }
      public Builder clearGpsAnchorLng2() {
        result.hasGpsAnchorLng2 = false;
        result.gpsAnchorLng2_ = 0D;
        return this;
      }
      
      // optional double scale_x = 14;
      public boolean hasScaleX() {
        return result.hasScaleX();
      }
      public double getScaleX() {
        return result.getScaleX();
      }
      public Builder setScaleX(double value) {
        result.hasScaleX = true;
        result.scaleX_ = value;
        return this;
      }
      public Builder clearScaleX() {
        result.hasScaleX = false;
        result.scaleX_ = 0D;
        return this;
      }
      
      // optional double scale_y = 15;
      public boolean hasScaleY() {
        return result.hasScaleY();
      }
      public double getScaleY() {
        return result.getScaleY();
      }
      public Builder setScaleY(double value) {
        result.hasScaleY = true;
        result.scaleY_ = value;
        return this;
      }
      public Builder clearScaleY() {
        result.hasScaleY = false;
        result.scaleY_ = 0D;
        return this;
      }
      
      // optional double rotation = 16;
      public boolean hasRotation() {
        return result.hasRotation();
      }
      public double getRotation() {
        return result.getRotation();
      }
      /**
       * No range is enforced. The value is stored as given and written back unchanged as 8 fixed
       * bytes.
       */
      public Builder setRotation(double value) {
        result.hasRotation = true;
        result.rotation_ = value;
        return this;
      }
      public Builder clearRotation() {
        result.hasRotation = false;
        result.rotation_ = 0D;
        return this;
      }
      
      // optional double skew = 17;
      public boolean hasSkew() {
        return result.hasSkew();
      }
      public double getSkew() {
        return result.getSkew();
      }
      public Builder setSkew(double value) {
        result.hasSkew = true;
        result.skew_ = value;
        return this;
      }
      public Builder clearSkew() {
        result.hasSkew = false;
        result.skew_ = 0D;
        return this;
      }
      
      // optional int32 translation_x = 18;
      public boolean hasTranslationX() {
        return result.hasTranslationX();
      }
      public int getTranslationX() {
        return result.getTranslationX();
      }
      public Builder setTranslationX(int value) {
        result.hasTranslationX = true;
        result.translationX_ = value;
        return this;
      }
      public Builder clearTranslationX() {
        result.hasTranslationX = false;
        result.translationX_ = 0;
        return this;
      }
      
      // optional int32 translation_y = 19;
      public boolean hasTranslationY() {
        return result.hasTranslationY();
      }
      public int getTranslationY() {
        return result.getTranslationY();
      }
      /**
       * This is the last field; mergeFrom reads it from tag 152, field 19 with wire type 0.
       */
      public Builder setTranslationY(int value) {
        result.hasTranslationY = true;
        result.translationY_ = value;
        return this;
      }
      /**
       * Like every other clear method, this resets both the flag and the value, so writeTo and
       * getSerializedSize leave the field out.
       */
      public Builder clearTranslationY() {
        result.hasTranslationY = false;
        result.translationY_ = 0;
        return this;
      }
      
    }
    
    static {
      // Built with the noInit constructor, so no field is set and every has-flag stays false.
      defaultInstance = new Building(true);
      // Makes sure the outer class is initialized before this default instance is used.
      FetchBuildingData.internalForceInit();
      // Has no effect, since initFields is empty, but it matches the path the normal constructor
      // takes.
      defaultInstance.initFields();
    }
    
  }
  
  /**
   * Holds an ordered list of Building messages under field 1.
   */
  public static final class FetchedBuildingData extends GeneratedMessageLite {
    // Use FetchedBuildingData.newBuilder() to construct.
    private FetchedBuildingData() {
      initFields();
    }
    private FetchedBuildingData(boolean noInit) {}
    
    private static final FetchedBuildingData defaultInstance;
    public static FetchedBuildingData getDefaultInstance() {
      return defaultInstance;
    }
    
    public FetchedBuildingData getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    // repeated Building buildings = 1;
    public static final int BUILDINGS_FIELD_NUMBER = 1;
    /**
     * Starts as the shared immutable empty list. The Builder swaps in an ArrayList on the first
     * add, and buildPartial wraps a non-empty list as unmodifiable.
     */
    private List<FetchBuildingData.Building> buildings_ =
      Collections.emptyList();
    public List<FetchBuildingData.Building> getBuildingsList() {
      return buildings_;
    }
    /**
     * Zero for a message with no buildings.
     */
    public int getBuildingsCount() { return buildings_.size(); }
    /**
     * Follows List.get, so an index outside 0 to count-1 throws IndexOutOfBoundsException.
     */
    public FetchBuildingData.Building getBuildings(int index) {
      return buildings_.get(index);
    }
    
    private void initFields() {
    }
    /**
     * An empty list passes. For example, with two buildings where the second has no id, this
     * returns false and parseFrom throws.
     */
    public final boolean isInitialized() {
      for (FetchBuildingData.Building element : getBuildingsList()) {
        if (!element.isInitialized()) return false;
      }
      return true;
    }
    
    public void writeTo(CodedOutputStream output)
                        throws java.io.IOException {
      getSerializedSize();
      // Each building is written as tag 10, then its length as a varint, then its own bytes, in
      // list order. An empty list writes nothing.
      for (FetchBuildingData.Building element : getBuildingsList()) {
        output.writeMessage(1, element);
      }
    }
    
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      size = 0;
      for (FetchBuildingData.Building element : getBuildingsList()) {
        // For example, a building with only id 150 is 3 bytes, so it adds 1 tag byte, 1 length
        // byte and 3 bytes, 5 in all.
        size += CodedOutputStream
          .computeMessageSize(1, element);
      }
      // Each nested Building memoizes its own size too, so writing the list after this reuses
      // those counts.
      memoizedSerializedSize = size;
      return size;
    }
    
    public static FetchBuildingData.FetchedBuildingData parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static FetchBuildingData.FetchedBuildingData parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static FetchBuildingData.FetchedBuildingData parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static FetchBuildingData.FetchedBuildingData parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static FetchBuildingData.FetchedBuildingData parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static FetchBuildingData.FetchedBuildingData parseFrom(
        java.io.InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    /**
     * Returns null when the stream ends before the length prefix, the same as the Building
     * overload.
     */
    public static FetchBuildingData.FetchedBuildingData parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      FetchBuildingData.FetchedBuildingData.Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static FetchBuildingData.FetchedBuildingData parseDelimitedFrom(
        java.io.InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      FetchBuildingData.FetchedBuildingData.Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static FetchBuildingData.FetchedBuildingData parseFrom(CodedInputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static FetchBuildingData.FetchedBuildingData parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(FetchBuildingData.FetchedBuildingData prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }
    
    public static final class Builder extends
        GeneratedMessageLite.Builder<
          FetchBuildingData.FetchedBuildingData, Builder>  {
      /**
       * The message under construction. Its buildings_ list is edited in place until buildPartial
       * nulls this reference.
       */
      private FetchBuildingData.FetchedBuildingData result;
      
      // Construct using FetchBuildingData.FetchedBuildingData.newBuilder()
      private Builder() {}
      
      private static Builder create() {
        Builder builder = new Builder();
        builder.result = new FetchBuildingData.FetchedBuildingData();
        return builder;
      }
      
      protected FetchBuildingData.FetchedBuildingData internalGetResult() {
        return result;
      }
      
      /**
       * Drops all buildings by swapping in a fresh message. It throws if build has already been
       * called.
       */
      public Builder clear() {
        if (result == null) {
          throw new IllegalStateException(
            "Cannot call clear() after build().");
        }
        result = new FetchBuildingData.FetchedBuildingData();
        return this;
      }
      
      /**
       * The new builder's list holds the same Building objects; only the list itself is new.
       */
      public Builder clone() {
        return create().mergeFrom(result);
      }
      
      public FetchBuildingData.FetchedBuildingData getDefaultInstanceForType() {
        return FetchBuildingData.FetchedBuildingData.getDefaultInstance();
      }
      
      public boolean isInitialized() {
        return result.isInitialized();
      }
      /**
       * Fails if any building in the list is missing its id, not only when the list itself is in a
       * bad state.
       */
      public FetchBuildingData.FetchedBuildingData build() {
        if (result != null && !isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return buildPartial();
      }
      
      private FetchBuildingData.FetchedBuildingData buildParsed()
          throws InvalidProtocolBufferException {
        if (!isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return buildPartial();
      }
      
      public FetchBuildingData.FetchedBuildingData buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        // emptyList returns EMPTY_LIST, so this identity test leaves the untouched shared empty
        // list alone. Any other list is wrapped so the built message's list can't be changed.
        if (result.buildings_ != Collections.EMPTY_LIST) {
          result.buildings_ =
            Collections.unmodifiableList(result.buildings_);
        }
        FetchBuildingData.FetchedBuildingData returnMe = result;
        result = null;
        return returnMe;
      }
      
      /**
       * Appends rather than replaces. For example, a builder holding A merged with an other
       * holding B and C ends with A, B, C.
       */
      public Builder mergeFrom(FetchBuildingData.FetchedBuildingData other) {
        if (other == FetchBuildingData.FetchedBuildingData.getDefaultInstance()) return this;
        if (!other.buildings_.isEmpty()) {
          // An empty list may be the shared immutable one, which rejects add, so a new ArrayList
          // takes its place first.
          if (result.buildings_.isEmpty()) {
            result.buildings_ = new ArrayList<FetchBuildingData.Building>();
          }
          result.buildings_.addAll(other.buildings_);
        }
        return this;
      }
      
      /**
       * Each tag 10 holds one nested Building, read and appended in the order it appears. Any
       * other tag is skipped.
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
              if (!parseUnknownField(input, extensionRegistry, tag)) {
                return this;
              }
              break;
            }
            // 10 is field 1 with wire type 2, a length-delimited nested message.
            case 10: {
              FetchBuildingData.Building.Builder subBuilder = FetchBuildingData.Building.newBuilder();
              input.readMessage(subBuilder, extensionRegistry);
              // buildPartial lets a nested Building with no id through here. That gap is caught
              // later, when buildParsed checks the whole list through isInitialized.
              addBuildings(subBuilder.buildPartial());
              break;
            }
          }
        }
      }
      
      
      // repeated Building buildings = 1;
      public List<FetchBuildingData.Building> getBuildingsList() {
        // Gives a read-only view of the builder's current list; changes made through the builder
        // show up in the view.
        return java.util.Collections.unmodifiableList(result.buildings_);
      }
      public int getBuildingsCount() {
        return result.getBuildingsCount();
      }
      public FetchBuildingData.Building getBuildings(int index) {
        return result.getBuildings(index);
      }
      /**
       * Replaces the element at index, which must already exist in the list.
       */
      public Builder setBuildings(int index, FetchBuildingData.Building value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.buildings_.set(index, value);
        return this;
      }
      public Builder setBuildings(int index, FetchBuildingData.Building.Builder builderForValue) {
        // Calling build consumes builderForValue and throws if its id is unset.
        result.buildings_.set(index, builderForValue.build());
        return this;
      }
      public Builder addBuildings(FetchBuildingData.Building value) {
        if (value == null) {
          throw new NullPointerException();
        }
        // Replaces a possibly shared immutable empty list before the first add.
        if (result.buildings_.isEmpty()) {
          result.buildings_ = new ArrayList<FetchBuildingData.Building>();
        }
        result.buildings_.add(value);
        return this;
      }
      public Builder addBuildings(FetchBuildingData.Building.Builder builderForValue) {
        if (result.buildings_.isEmpty()) {
          result.buildings_ = new ArrayList<FetchBuildingData.Building>();
        }
        // The passed builder is built and consumed here; it can't be reused afterward.
        result.buildings_.add(builderForValue.build());
        return this;
      }
      /**
       * Appends every element of values in iteration order, through the base class's addAll
       * helper.
       */
      public Builder addAllBuildings(
          Iterable<? extends FetchBuildingData.Building> values) {
        if (result.buildings_.isEmpty()) {
          result.buildings_ = new ArrayList<FetchBuildingData.Building>();
        }
        super.addAll(values, result.buildings_);
        return this;
      }
      /**
       * Puts back the shared empty list rather than clearing the current one; the next add swaps
       * in a fresh ArrayList.
       */
      public Builder clearBuildings() {
        result.buildings_ = java.util.Collections.emptyList();
        return this;
      }
      
    }
    
    static {
      // A message whose list is the shared empty list, so isInitialized returns true for it.
      defaultInstance = new FetchedBuildingData(true);
      FetchBuildingData.internalForceInit();
      defaultInstance.initFields();
    }
    
  }
}
