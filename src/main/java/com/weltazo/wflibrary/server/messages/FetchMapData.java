/*
 * Defines two protocol buffer lite messages: a floor map record with a required int64 id and seven
 * optional fields, and a container that holds a repeated list of those records as field 1. Each
 * message gets its values from its nested Builder. The Builder fills a private result instance and
 * hands it over on build, and after that the builder cannot be cleared or built again. Parsing
 * reads one tag at a time from a CodedInputStream into a builder. buildParsed then turns a missing
 * id, including one inside any nested map, into an InvalidProtocolBufferException. Serialization
 * writes only the fields whose has-flag is set, and it first caches the encoded size.
 */
package com.weltazo.wflibrary.server.messages;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holder for the Map and FetchedMapData message types. It cannot be instantiated.
 */
public final class FetchMapData {
  /**
   * The constructor is private, so the outer class is never instantiated and only groups the two
   * message types.
   */
  private FetchMapData() {}
  /**
   * Neither message declares extensions, so nothing is added to the registry.
   */
  public static void registerAllExtensions(
      ExtensionRegistryLite registry) {
  }
  /**
   * The body is empty. Both static initializers call it, which makes the JVM initialize this outer
   * class before their default instances are finished.
   */
  public static void internalForceInit() {}
  
  /**
   * One floor map of a building. Only id is required.
   */
  public static final class Map extends GeneratedMessageLite {
    // Use Map.newBuilder() to construct.
    private Map() {
      initFields();
    }
    /**
     * Skips initFields. Only the static block uses it, to create the shared default instance.
     */
    private Map(boolean noInit) {}
    
    /**
     * A shared Map with no field set. It is assigned in the static block, and mergeFrom compares
     * against it by identity to return without doing anything.
     */
    private static final Map defaultInstance;
    public static Map getDefaultInstance() {
      return defaultInstance;
    }
    
    public Map getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    // required int64 id = 1;
    public static final int ID_FIELD_NUMBER = 1;
    /**
     * The has-flag is kept apart from the value. A field explicitly set to 0 is therefore still
     * serialized, while an unset field is skipped and its getter returns the declared default.
     */
    private boolean hasId;
    private long id_ = 0L;
    public boolean hasId() { return hasId; }
    public long getId() { return id_; }
    
    // optional int64 building_id = 2;
    public static final int BUILDING_ID_FIELD_NUMBER = 2;
    private boolean hasBuildingId;
    private long buildingId_ = 0L;
    public boolean hasBuildingId() { return hasBuildingId; }
    public long getBuildingId() { return buildingId_; }
    
    // optional int64 venue_id = 3;
    public static final int VENUE_ID_FIELD_NUMBER = 3;
    private boolean hasVenueId;
    private long venueId_ = 0L;
    public boolean hasVenueId() { return hasVenueId; }
    public long getVenueId() { return venueId_; }
    
    // optional int32 width = 4;
    public static final int WIDTH_FIELD_NUMBER = 4;
    private boolean hasWidth;
    private int width_ = 0;
    public boolean hasWidth() { return hasWidth; }
    public int getWidth() { return width_; }
    
    // optional int32 height = 5;
    public static final int HEIGHT_FIELD_NUMBER = 5;
    private boolean hasHeight;
    private int height_ = 0;
    public boolean hasHeight() { return hasHeight; }
    public int getHeight() { return height_; }
    
    // optional int32 floor = 6;
    public static final int FLOOR_FIELD_NUMBER = 6;
    private boolean hasFloor;
    private int floor_ = 0;
    public boolean hasFloor() { return hasFloor; }
    public int getFloor() { return floor_; }
    
    // optional double scaling_factor = 7;
    public static final int SCALING_FACTOR_FIELD_NUMBER = 7;
    private boolean hasScalingFactor;
    private double scalingFactor_ = 0D;
    public boolean hasScalingFactor() { return hasScalingFactor; }
    public double getScalingFactor() { return scalingFactor_; }
    
    // optional string name = 8;
    public static final int NAME_FIELD_NUMBER = 8;
    private boolean hasName;
    /**
     * Starts as the empty string and setName refuses null, so getName never returns null.
     */
    private String name_ = "";
    public boolean hasName() { return hasName; }
    public String getName() { return name_; }
    
    private void initFields() {
    }
    /**
     * Only the presence of id matters here. For example, a map with only a name set fails this
     * check, so build or parseFrom on it would throw.
     */
    public final boolean isInitialized() {
      if (!hasId) return false;
      return true;
    }
    
    public void writeTo(CodedOutputStream output)
                        throws java.io.IOException {
      // Called to fill memoizedSerializedSize; the returned value itself is discarded here.
      getSerializedSize();
      // Fields are written in ascending field-number order and only when their has-flag is set, so
      // unset optional fields add no bytes.
      if (hasId()) {
        output.writeInt64(1, getId());
      }
      if (hasBuildingId()) {
        output.writeInt64(2, getBuildingId());
      }
      if (hasVenueId()) {
        output.writeInt64(3, getVenueId());
      }
      if (hasWidth()) {
        output.writeInt32(4, getWidth());
      }
      if (hasHeight()) {
        output.writeInt32(5, getHeight());
      }
      if (hasFloor()) {
        output.writeInt32(6, getFloor());
      }
      if (hasScalingFactor()) {
        output.writeDouble(7, getScalingFactor());
      }
      if (hasName()) {
        output.writeString(8, getName());
      }
    }
    
    /**
     * -1 marks "not computed yet", and a real size is never negative. Once computed, the value is
     * never cleared.
     */
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      // Example: with only id = 5 set, the size is 1 tag byte plus 1 varint byte, so 2. Adding
      // name "ab" adds 1 tag byte, 1 length byte and 2 data bytes, giving 6.
      size = 0;
      if (hasId()) {
        size += CodedOutputStream.computeInt64Size(1, getId());
      }
      if (hasBuildingId()) {
        size += CodedOutputStream.computeInt64Size(2, getBuildingId());
      }
      if (hasVenueId()) {
        size += CodedOutputStream.computeInt64Size(3, getVenueId());
      }
      if (hasWidth()) {
        size += CodedOutputStream.computeInt32Size(4, getWidth());
      }
      if (hasHeight()) {
        size += CodedOutputStream.computeInt32Size(5, getHeight());
      }
      if (hasFloor()) {
        size += CodedOutputStream.computeInt32Size(6, getFloor());
      }
      if (hasScalingFactor()) {
        size += CodedOutputStream.computeDoubleSize(7, getScalingFactor());
      }
      if (hasName()) {
        size += CodedOutputStream.computeStringSize(8, getName());
      }
      memoizedSerializedSize = size;
      return size;
    }
    
    /**
     * Reads the whole stream as one Map through a fresh builder. If field 1 is missing,
     * buildParsed fails with InvalidProtocolBufferException instead of returning a half-filled
     * message.
     */
    public static FetchMapData.Map parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Starts a builder holding every field the prototype has set.
     */
    public static Builder newBuilder(FetchMapData.Map prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }
    
    public static final class Builder extends
        GeneratedMessageLite.Builder<
          FetchMapData.Map, Builder>  {
      /**
       * The message being filled. buildPartial sets it to null, so any later clear or build throws
       * IllegalStateException.
       */
      private FetchMapData.Map result;
      
      // Construct using FetchMapData.Map.newBuilder()
      private Builder() {}
      
      private static Builder create() {
        Builder builder = new Builder();
        builder.result = new FetchMapData.Map();
        return builder;
      }
      
      protected FetchMapData.Map internalGetResult() {
        return result;
      }
      
      /**
       * Drops every set field by swapping in a new empty Map instead of resetting the flags one by
       * one.
       */
      public Builder clear() {
        if (result == null) {
          throw new IllegalStateException(
            "Cannot call clear() after build().");
        }
        result = new FetchMapData.Map();
        return this;
      }
      
      /**
       * Copies the set fields into a new builder. From then on the two builders fill separate Map
       * instances.
       */
      public Builder clone() {
        return create().mergeFrom(result);
      }
      
      public FetchMapData.Map getDefaultInstanceForType() {
        return FetchMapData.Map.getDefaultInstance();
      }
      
      public boolean isInitialized() {
        return result.isInitialized();
      }
      /**
       * Throws the uninitialized-message exception when id is missing. If result is already null,
       * this check is skipped and buildPartial reports the repeated build instead.
       */
      public FetchMapData.Map build() {
        if (result != null && !isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return buildPartial();
      }
      
      /**
       * Performs the same missing-id check as build, but converts the unchecked exception into
       * InvalidProtocolBufferException, so parseFrom reports a protocol error.
       */
      private FetchMapData.Map buildParsed()
          throws InvalidProtocolBufferException {
        if (!isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return buildPartial();
      }
      
      /**
       * Hands over result without checking id. It then nulls the field, so the returned Map can no
       * longer be changed through this builder.
       */
      public FetchMapData.Map buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        FetchMapData.Map returnMe = result;
        result = null;
        return returnMe;
      }
      
      public Builder mergeFrom(FetchMapData.Map other) {
        // Merging the default instance changes nothing. Otherwise only the fields the other Map
        // has set are overwritten; for example, merging {id=7} into {id=1, floor=2} gives {id=7,
        // floor=2}.
        if (other == FetchMapData.Map.getDefaultInstance()) return this;
        if (other.hasId()) {
          setId(other.getId());
        }
        if (other.hasBuildingId()) {
          setBuildingId(other.getBuildingId());
        }
        if (other.hasVenueId()) {
          setVenueId(other.getVenueId());
        }
        if (other.hasWidth()) {
          setWidth(other.getWidth());
        }
        if (other.hasHeight()) {
          setHeight(other.getHeight());
        }
        if (other.hasFloor()) {
          setFloor(other.getFloor());
        }
        if (other.hasScalingFactor()) {
          setScalingFactor(other.getScalingFactor());
        }
        if (other.hasName()) {
          setName(other.getName());
        }
        return this;
      }
      
      /**
       * Reads tags until tag 0 (end of input) or until parseUnknownField returns false. If a field
       * number appears more than once, the later value overwrites the earlier one. Each tag is the
       * field number shifted left three bits, combined with the wire type.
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
            // parseUnknownField skips tags that are unknown or have an unexpected wire type. For
            // example, field 1 sent length-delimited arrives as tag 10 and is ignored rather than
            // read as id.
            default: {
              if (!parseUnknownField(input, extensionRegistry, tag)) {
                return this;
              }
              break;
            }
            // 8 is field 1 with wire type 0 (varint): 1 << 3 | 0. Cases 16 through 48 follow the
            // same rule for fields 2 to 6.
            case 8: {
              setId(input.readInt64());
              break;
            }
            case 16: {
              setBuildingId(input.readInt64());
              break;
            }
            case 24: {
              setVenueId(input.readInt64());
              break;
            }
            case 32: {
              setWidth(input.readInt32());
              break;
            }
            case 40: {
              setHeight(input.readInt32());
              break;
            }
            case 48: {
              setFloor(input.readInt32());
              break;
            }
            // 57 is field 7 with wire type 1, the fixed 64-bit encoding used for a double: 7 << 3
            // | 1.
            case 57: {
              setScalingFactor(input.readDouble());
              break;
            }
            // 66 is field 8 with wire type 2, length-delimited: 8 << 3 | 2.
            case 66: {
              setName(input.readString());
              break;
            }
          }
        }
      }
      
      
      // required int64 id = 1;
      public Builder setId(long value) {
        // The flag marks id present even when the value is 0, so it will still be written.
        result.hasId = true;
        result.id_ = value;
        return this;
      }
      
      // optional int64 building_id = 2;
      public Builder setBuildingId(long value) {
        result.hasBuildingId = true;
        result.buildingId_ = value;
        return this;
      }
      
      // optional int64 venue_id = 3;
      public Builder setVenueId(long value) {
        result.hasVenueId = true;
        result.venueId_ = value;
        return this;
      }
      
      // optional int32 width = 4;
      public Builder setWidth(int value) {
        result.hasWidth = true;
        result.width_ = value;
        return this;
      }
      
      // optional int32 height = 5;
      public Builder setHeight(int value) {
        result.hasHeight = true;
        result.height_ = value;
        return this;
      }
      
      // optional int32 floor = 6;
      public Builder setFloor(int value) {
        result.hasFloor = true;
        result.floor_ = value;
        return this;
      }
      
      // optional double scaling_factor = 7;
      public Builder setScalingFactor(double value) {
        result.hasScalingFactor = true;
        result.scalingFactor_ = value;
        return this;
      }
      
      // optional string name = 8;
      public Builder setName(String value) {
        if (value == null) { throw new NullPointerException(); }
        result.hasName = true;
        result.name_ = value;
        return this;
      }
      
    }
    
    static {
      // Built with the no-init constructor and no fields set. getDefaultInstance returns it, and
      // mergeFrom compares against it.
      defaultInstance = new Map(true);
      FetchMapData.internalForceInit();
      defaultInstance.initFields();
    }
    
  }
  
  /**
   * A list of Map records carried as repeated field 1.
   */
  public static final class FetchedMapData extends GeneratedMessageLite {
    // Use FetchedMapData.newBuilder() to construct.
    private FetchedMapData() {
      initFields();
    }
    private FetchedMapData(boolean noInit) {}
    
    private static final FetchedMapData defaultInstance;
    public static FetchedMapData getDefaultInstance() {
      return defaultInstance;
    }
    
    public FetchedMapData getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    // repeated Map maps = 1;
    public static final int MAPS_FIELD_NUMBER = 1;
    /**
     * Starts as the shared immutable empty list. Builders replace it with an ArrayList on the
     * first add, and buildPartial wraps a list created that way as unmodifiable.
     */
    private List<FetchMapData.Map> maps_ =
      Collections.emptyList();
    public List<FetchMapData.Map> getMapsList() {
      return maps_;
    }
    public int getMapsCount() { return maps_.size(); }
    /**
     * Throws IndexOutOfBoundsException for any index outside 0 to getMapsCount() - 1.
     */
    public FetchMapData.Map getMaps(int index) {
      return maps_.get(index);
    }
    
    private void initFields() {
    }
    /**
     * True only when every contained Map has its id set. An empty list counts as initialized.
     */
    public final boolean isInitialized() {
      for (FetchMapData.Map element : getMapsList()) {
        if (!element.isInitialized()) return false;
      }
      return true;
    }
    
    public void writeTo(CodedOutputStream output)
                        throws java.io.IOException {
      getSerializedSize();
      // Each Map is written, in list order, as its own length-delimited field 1 entry, prefixed by
      // that Map's serialized size.
      for (FetchMapData.Map element : getMapsList()) {
        output.writeMessage(1, element);
      }
    }
    
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      size = 0;
      // Example: two maps that each have only id = 5 (2 bytes each) take 1 tag byte, 1 length byte
      // and 2 bytes apiece, so the size is 8.
      for (FetchMapData.Map element : getMapsList()) {
        size += CodedOutputStream
          .computeMessageSize(1, element);
      }
      memoizedSerializedSize = size;
      return size;
    }
    
    public static FetchMapData.FetchedMapData parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(FetchMapData.FetchedMapData prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }
    
    public static final class Builder extends
        GeneratedMessageLite.Builder<
          FetchMapData.FetchedMapData, Builder>  {
      private FetchMapData.FetchedMapData result;
      
      // Construct using FetchMapData.FetchedMapData.newBuilder()
      private Builder() {}
      
      private static Builder create() {
        Builder builder = new Builder();
        builder.result = new FetchMapData.FetchedMapData();
        return builder;
      }
      
      protected FetchMapData.FetchedMapData internalGetResult() {
        return result;
      }
      
      public Builder clear() {
        if (result == null) {
          throw new IllegalStateException(
            "Cannot call clear() after build().");
        }
        result = new FetchMapData.FetchedMapData();
        return this;
      }
      
      public Builder clone() {
        return create().mergeFrom(result);
      }
      
      public FetchMapData.FetchedMapData getDefaultInstanceForType() {
        return FetchMapData.FetchedMapData.getDefaultInstance();
      }
      
      public boolean isInitialized() {
        return result.isInitialized();
      }
      public FetchMapData.FetchedMapData build() {
        if (result != null && !isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return buildPartial();
      }
      
      /**
       * Fails when any parsed Map lacks an id. Parsed entries are added through buildPartial,
       * which skips that check, so the check happens here.
       */
      private FetchMapData.FetchedMapData buildParsed()
          throws InvalidProtocolBufferException {
        if (!isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return buildPartial();
      }
      
      public FetchMapData.FetchedMapData buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        // Compares by identity with the shared empty list, which Collections.emptyList also
        // returns. Only a list created by an add is wrapped, so a built message's list cannot be
        // modified through getMapsList.
        if (result.maps_ != Collections.EMPTY_LIST) {
          result.maps_ =
            Collections.unmodifiableList(result.maps_);
        }
        FetchMapData.FetchedMapData returnMe = result;
        result = null;
        return returnMe;
      }
      
      public Builder mergeFrom(FetchMapData.FetchedMapData other) {
        if (other == FetchMapData.FetchedMapData.getDefaultInstance()) return this;
        // Appends the other message's entries in order. If the current list is empty, a fresh
        // ArrayList is created first, because the initial shared empty list cannot be added to.
        // The Map objects are shared between the two messages, not copied.
        if (!other.maps_.isEmpty()) {
          if (result.maps_.isEmpty()) {
            result.maps_ = new ArrayList<FetchMapData.Map>();
          }
          result.maps_.addAll(other.maps_);
        }
        return this;
      }
      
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
            // 10 is field 1 with wire type 2, a nested message. Each entry is parsed into its own
            // Map builder and added with buildPartial. A Map without an id is therefore accepted
            // here and rejected only later, by buildParsed or build.
            case 10: {
              FetchMapData.Map.Builder subBuilder = FetchMapData.Map.newBuilder();
              input.readMessage(subBuilder, extensionRegistry);
              addMaps(subBuilder.buildPartial());
              break;
            }
          }
        }
      }
      
      
      // repeated Map maps = 1;
      public Builder addMaps(FetchMapData.Map value) {
        // A null entry is refused at once, so every element in the list can later be sized and
        // written.
        if (value == null) {
          throw new NullPointerException();
        }
        // The first add replaces the immutable initial list with an ArrayList; an empty list
        // created earlier is replaced the same way.
        if (result.maps_.isEmpty()) {
          result.maps_ = new ArrayList<FetchMapData.Map>();
        }
        result.maps_.add(value);
        return this;
      }
      public Builder addMaps(FetchMapData.Map.Builder builderForValue) {
        if (result.maps_.isEmpty()) {
          result.maps_ = new ArrayList<FetchMapData.Map>();
        }
        // Calls build on the given builder, so a Map without an id throws here, and that builder
        // cannot be built again afterwards.
        result.maps_.add(builderForValue.build());
        return this;
      }
      
    }
    
    static {
      // Has no maps. getDefaultInstance returns it, and mergeFrom skips it by identity.
      defaultInstance = new FetchedMapData(true);
      FetchMapData.internalForceInit();
      defaultInstance.initFields();
    }
    
  }
  
}
