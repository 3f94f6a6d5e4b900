/*
 * Holds the message types of a venue's cell graph for the protocol buffers lite runtime.
 * FetchedCellData carries one repeated list for each of the other five types, and Region carries a
 * repeated list of ids. Each type pairs a message that no longer changes once built with a
 * single-use Builder that writes straight into the message it will hand out. Parsing reads tag
 * after tag into a builder, and nested elements are finished with buildPartial. The required id of
 * Cell is checked only by the outer isInitialized. writeTo and getSerializedSize walk the set
 * fields in field-number order, and the size is cached per message.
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
 * Holder for the cell graph message types of a venue: cells, exits, connections, permissions and
 * regions. It cannot be instantiated.
 */
public final class FetchCellData {
  private FetchCellData() {}
  /**
   * No type here declares extensions, so there is nothing to register.
   */
  public static void registerAllExtensions(
      ExtensionRegistryLite registry) {
  }
  /**
   * Each static block below calls this. Calling a static method forces FetchCellData to be
   * initialized before the default instance is finished.
   */
  public static void internalForceInit() {}
  
  /**
   * One cell of a map. Portal types: 1 stairs, 2 escalator, 3 elevator, 4 ramp.
   */
  public static final class Cell extends GeneratedMessageLite {
    // Use Cell.newBuilder() to construct.
    private Cell() {
      // initFields has no work to do, because every field's default is set in its declaration.
      initFields();
    }
    /**
     * Used only by the static block to make the default instance. It skips initFields here, and
     * the static block calls it afterwards.
     */
    private Cell(boolean noInit) {}
    
    /**
     * The shared Cell with no field set. Its hasId is false, so its isInitialized returns false,
     * and mergeFrom recognizes it by identity and skips it.
     */
    private static final Cell defaultInstance;
    public static Cell getDefaultInstance() {
      return defaultInstance;
    }
    
    public Cell getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    // required int64 id = 1;
    public static final int ID_FIELD_NUMBER = 1;
    /**
     * Each field pairs a has-flag with a value. The getter returns the declared default, 0 here,
     * while the flag is false, so hasId tells an unset id apart from an id of 0.
     */
    private boolean hasId;
    private long id_ = 0L;
    public boolean hasId() { return hasId; }
    public long getId() { return id_; }
    
    // optional string name = 2;
    public static final int NAME_FIELD_NUMBER = 2;
    private boolean hasName;
    /**
     * Never null: the default is the empty string, and setName rejects null before storing
     * anything.
     */
    private String name_ = "";
    public boolean hasName() { return hasName; }
    public String getName() { return name_; }
    
    // optional int32 x = 3;
    public static final int X_FIELD_NUMBER = 3;
    private boolean hasX;
    private int x_ = 0;
    public boolean hasX() { return hasX; }
    public int getX() { return x_; }
    
    // optional int32 y = 4;
    public static final int Y_FIELD_NUMBER = 4;
    private boolean hasY;
    private int y_ = 0;
    public boolean hasY() { return hasY; }
    public int getY() { return y_; }
    
    // optional int64 map_id = 5;
    public static final int MAP_ID_FIELD_NUMBER = 5;
    private boolean hasMapId;
    private long mapId_ = 0L;
    public boolean hasMapId() { return hasMapId; }
    public long getMapId() { return mapId_; }
    
    // optional int32 portal_type = 6;
    public static final int PORTAL_TYPE_FIELD_NUMBER = 6;
    private boolean hasPortalType;
    private int portalType_ = 0;
    public boolean hasPortalType() { return hasPortalType; }
    public int getPortalType() { return portalType_; }
    
    // optional int32 exit_type = 7;
    public static final int EXIT_TYPE_FIELD_NUMBER = 7;
    private boolean hasExitType;
    private int exitType_ = 0;
    public boolean hasExitType() { return hasExitType; }
    public int getExitType() { return exitType_; }
    
    // optional int64 region_id = 8;
    public static final int REGION_ID_FIELD_NUMBER = 8;
    private boolean hasRegionId;
    private long regionId_ = 0L;
    public boolean hasRegionId() { return hasRegionId; }
    public long getRegionId() { return regionId_; }
    
    private void initFields() {
    }
    /**
     * Only id is required. A Cell built without setId fails build, and a parsed Cell without field
     * 1 fails buildParsed.
     */
    public final boolean isInitialized() {
      if (!hasId) return false;
      return true;
    }
    
    public void writeTo(CodedOutputStream output)
                        throws java.io.IOException {
      // Called first so the size cache is filled before any bytes are written.
      getSerializedSize();
      // Fields are written in field-number order and only when their has-flag is set. An unset
      // field takes no bytes, but a field set to its default, such as setX(0), is still written.
      if (hasId()) {
        output.writeInt64(1, getId());
      }
      if (hasName()) {
        output.writeString(2, getName());
      }
      if (hasX()) {
        output.writeInt32(3, getX());
      }
      if (hasY()) {
        output.writeInt32(4, getY());
      }
      if (hasMapId()) {
        output.writeInt64(5, getMapId());
      }
      if (hasPortalType()) {
        output.writeInt32(6, getPortalType());
      }
      if (hasExitType()) {
        output.writeInt32(7, getExitType());
      }
      if (hasRegionId()) {
        output.writeInt64(8, getRegionId());
      }
    }
    
    /**
     * -1 means not yet computed. A built message's fields do not change, so the first computed
     * size is kept and reused.
     */
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      size = 0;
      if (hasId()) {
        // Each field costs one tag byte plus its value. For example, id 300 takes 1 + 2 = 3 bytes
        // because 300 needs two varint bytes, and a negative int64 takes ten.
        size += CodedOutputStream.computeInt64Size(1, getId());
      }
      if (hasName()) {
        // A string costs its tag byte, a varint length and its UTF-8 bytes, so "abc" takes 1 + 1 +
        // 3 = 5 bytes.
        size += CodedOutputStream.computeStringSize(2, getName());
      }
      if (hasX()) {
        size += CodedOutputStream.computeInt32Size(3, getX());
      }
      if (hasY()) {
        size += CodedOutputStream.computeInt32Size(4, getY());
      }
      if (hasMapId()) {
        size += CodedOutputStream.computeInt64Size(5, getMapId());
      }
      if (hasPortalType()) {
        size += CodedOutputStream.computeInt32Size(6, getPortalType());
      }
      if (hasExitType()) {
        size += CodedOutputStream.computeInt32Size(7, getExitType());
      }
      if (hasRegionId()) {
        size += CodedOutputStream.computeInt64Size(8, getRegionId());
      }
      // Stored only after the whole sum is done, so a value that is still being computed is never
      // cached.
      memoizedSerializedSize = size;
      return size;
    }
    
    public static FetchCellData.Cell parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      // Reads to the end of the stream. A missing id is reported as InvalidProtocolBufferException
      // through buildParsed.
      return newBuilder().mergeFrom(input).buildParsed();
    }
    
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Copies every set field of the prototype into a fresh builder. toBuilder goes through here,
     * so the message it is called on is left untouched.
     */
    public static Builder newBuilder(FetchCellData.Cell prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }
    
    public static final class Builder extends
        GeneratedMessageLite.Builder<
          FetchCellData.Cell, Builder>  {
      /**
       * The message being filled in, written straight into by the setters. It becomes null once
       * buildPartial hands it out, and from then on the builder cannot be used again.
       */
      private FetchCellData.Cell result;
      
      // Construct using FetchCellData.Cell.newBuilder()
      private Builder() {}
      
      private static Builder create() {
        Builder builder = new Builder();
        // Always a fresh Cell, never the default instance, so the setters cannot change the shared
        // default.
        builder.result = new FetchCellData.Cell();
        return builder;
      }
      
      protected FetchCellData.Cell internalGetResult() {
        return result;
      }
      
      public Builder clear() {
        if (result == null) {
          throw new IllegalStateException(
            "Cannot call clear() after build().");
        }
        // Replaces the message with a new empty Cell instead of resetting flags one by one. This
        // is allowed only while the builder still holds a message.
        result = new FetchCellData.Cell();
        return this;
      }
      
      public Builder clone() {
        // Copies the current fields into a new builder, so later changes to either builder do not
        // reach the other.
        return create().mergeFrom(result);
      }
      
      public FetchCellData.Cell getDefaultInstanceForType() {
        return FetchCellData.Cell.getDefaultInstance();
      }
      
      public boolean isInitialized() {
        return result.isInitialized();
      }
      public FetchCellData.Cell build() {
        // When result is null, the builder has already built, and it falls through to
        // buildPartial, which throws the IllegalStateException about build having been called.
        if (result != null && !isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return buildPartial();
      }
      
      /**
       * The same check as build, but the missing field is reported as
       * InvalidProtocolBufferException, the exception that parseFrom callers handle for bad input.
       */
      private FetchCellData.Cell buildParsed()
          throws InvalidProtocolBufferException {
        if (!isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return buildPartial();
      }
      
      /**
       * Returns the message without checking required fields and ends the builder. Parsers of the
       * enclosing message use it for nested elements and leave the check to their own
       * isInitialized.
       */
      public FetchCellData.Cell buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        FetchCellData.Cell returnMe = result;
        // Dropping the reference stops the builder from changing a message that has been handed
        // out.
        result = null;
        return returnMe;
      }
      
      public Builder mergeFrom(FetchCellData.Cell other) {
        // The default instance has no set fields, so there is nothing to copy.
        if (other == FetchCellData.Cell.getDefaultInstance()) return this;
        // Only fields set in other overwrite this builder's values. Fields unset in other leave
        // the current values as they are.
        if (other.hasId()) {
          setId(other.getId());
        }
        if (other.hasName()) {
          setName(other.getName());
        }
        if (other.hasX()) {
          setX(other.getX());
        }
        if (other.hasY()) {
          setY(other.getY());
        }
        if (other.hasMapId()) {
          setMapId(other.getMapId());
        }
        if (other.hasPortalType()) {
          setPortalType(other.getPortalType());
        }
        if (other.hasExitType()) {
          setExitType(other.getExitType());
        }
        if (other.hasRegionId()) {
          setRegionId(other.getRegionId());
        }
        return this;
      }
      
      public Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        // Reads tags until readTag returns 0 at the end of the input. A tag is the field number
        // shifted left three bits plus the wire type: 8 is field 1 as a varint, and 18 is field 2
        // as a length-delimited value.
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              return this;
            // Unknown field numbers land here, and so do known numbers sent with an unexpected
            // wire type, such as tag 10 for field 1.
            default: {
              // parseUnknownField skips a field this type does not read. A false return, which the
              // runtime gives for an end-group tag, ends this message.
              if (!parseUnknownField(input, extensionRegistry, tag)) {
                return this;
              }
              break;
            }
            case 8: {
              // If a field appears more than once in the input, the last value is kept, because
              // the setters overwrite.
              setId(input.readInt64());
              break;
            }
            case 18: {
              setName(input.readString());
              break;
            }
            case 24: {
              setX(input.readInt32());
              break;
            }
            case 32: {
              setY(input.readInt32());
              break;
            }
            case 40: {
              setMapId(input.readInt64());
              break;
            }
            case 48: {
              setPortalType(input.readInt32());
              break;
            }
            case 56: {
              setExitType(input.readInt32());
              break;
            }
            // 64 is field 8 as a varint. Every field number here is below 16, so each tag fits in
            // one byte.
            case 64: {
              setRegionId(input.readInt64());
              break;
            }
          }
        }
      }
      
      
      // required int64 id = 1;
      public Builder setId(long value) {
        // Marking id as present is what lets isInitialized, and so build, succeed.
        result.hasId = true;
        result.id_ = value;
        return this;
      }
      
      // optional string name = 2;
      public Builder setName(String value) {
        // The null check comes before the flag is set, so a rejected null leaves both hasName and
        // the stored name unchanged.
        if (value == null) { throw new NullPointerException(); }
        result.hasName = true;
        result.name_ = value;
        return this;
      }
      
      // optional int32 x = 3;
      public Builder setX(int value) {
        result.hasX = true;
        result.x_ = value;
        return this;
      }
      
      // optional int32 y = 4;
      public Builder setY(int value) {
        result.hasY = true;
        result.y_ = value;
        return this;
      }
      
      // optional int64 map_id = 5;
      public Builder setMapId(long value) {
        result.hasMapId = true;
        result.mapId_ = value;
        return this;
      }
      
      // optional int32 portal_type = 6;
      public Builder setPortalType(int value) {
        result.hasPortalType = true;
        result.portalType_ = value;
        return this;
      }
      
      // optional int32 exit_type = 7;
      public Builder setExitType(int value) {
        result.hasExitType = true;
        result.exitType_ = value;
        return this;
      }
      
      // optional int64 region_id = 8;
      public Builder setRegionId(long value) {
        result.hasRegionId = true;
        result.regionId_ = value;
        return this;
      }
      
    }
    
    static {
      // The default instance is made without initFields. internalForceInit then initializes the
      // outer class, and initFields runs last.
      defaultInstance = new Cell(true);
      FetchCellData.internalForceInit();
      defaultInstance.initFields();
    }
    
  }
  
  /**
   * A cell where a building is left, with its position outside.
   */
  public static final class ExitCell extends GeneratedMessageLite {
    // Use ExitCell.newBuilder() to construct.
    private ExitCell() {
      // There are no field defaults to apply beyond the declarations, so this call does nothing.
      initFields();
    }
    private ExitCell(boolean noInit) {}
    
    /**
     * The ExitCell with no field set. All getters on it return 0, and mergeFrom skips it.
     */
    private static final ExitCell defaultInstance;
    public static ExitCell getDefaultInstance() {
      return defaultInstance;
    }
    
    public ExitCell getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    // optional int64 cell_id = 1;
    public static final int CELL_ID_FIELD_NUMBER = 1;
    /**
     * Not required: an exit parsed without field 1 reports hasCellId false and getCellId 0.
     */
    private boolean hasCellId;
    private long cellId_ = 0L;
    public boolean hasCellId() { return hasCellId; }
    public long getCellId() { return cellId_; }
    
    // optional int64 building_id = 2;
    public static final int BUILDING_ID_FIELD_NUMBER = 2;
    private boolean hasBuildingId;
    private long buildingId_ = 0L;
    public boolean hasBuildingId() { return hasBuildingId; }
    public long getBuildingId() { return buildingId_; }
    
    // optional double latitude = 3;
    public static final int LATITUDE_FIELD_NUMBER = 3;
    /**
     * A has-flag is kept next to the double so that a latitude of exactly 0.0 that was set can be
     * told apart from one never set.
     */
    private boolean hasLatitude;
    private double latitude_ = 0D;
    public boolean hasLatitude() { return hasLatitude; }
    public double getLatitude() { return latitude_; }
    
    // optional double longitude = 4;
    public static final int LONGITUDE_FIELD_NUMBER = 4;
    private boolean hasLongitude;
    private double longitude_ = 0D;
    public boolean hasLongitude() { return hasLongitude; }
    public double getLongitude() { return longitude_; }
    
    private void initFields() {
    }
    /**
     * No field is required, so every ExitCell, even an empty one, passes build and buildParsed.
     */
    public final boolean isInitialized() {
      return true;
    }
    
    public void writeTo(CodedOutputStream output)
                        throws java.io.IOException {
      getSerializedSize();
      if (hasCellId()) {
        output.writeInt64(1, getCellId());
      }
      if (hasBuildingId()) {
        output.writeInt64(2, getBuildingId());
      }
      // Doubles are written as eight fixed bytes whatever their value, so each coordinate takes 9
      // bytes with its tag.
      if (hasLatitude()) {
        output.writeDouble(3, getLatitude());
      }
      if (hasLongitude()) {
        output.writeDouble(4, getLongitude());
      }
    }
    
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      size = 0;
      if (hasCellId()) {
        size += CodedOutputStream.computeInt64Size(1, getCellId());
      }
      if (hasBuildingId()) {
        size += CodedOutputStream.computeInt64Size(2, getBuildingId());
      }
      // Always 1 + 8 = 9 bytes for field 3. An exit with cell id 5, building id 2 and both
      // coordinates set takes 2 + 2 + 9 + 9 = 22 bytes.
      if (hasLatitude()) {
        size += CodedOutputStream.computeDoubleSize(3, getLatitude());
      }
      if (hasLongitude()) {
        size += CodedOutputStream.computeDoubleSize(4, getLongitude());
      }
      // Cached once, like every size here, because a built message no longer changes.
      memoizedSerializedSize = size;
      return size;
    }
    
    /**
     * Since nothing is required, this fails only when the bytes themselves cannot be read.
     */
    public static FetchCellData.ExitCell parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(FetchCellData.ExitCell prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }
    
    public static final class Builder extends
        GeneratedMessageLite.Builder<
          FetchCellData.ExitCell, Builder>  {
      /**
       * Set to null by buildPartial. clear and build then throw IllegalStateException.
       */
      private FetchCellData.ExitCell result;
      
      // Construct using FetchCellData.ExitCell.newBuilder()
      private Builder() {}
      
      private static Builder create() {
        Builder builder = new Builder();
        builder.result = new FetchCellData.ExitCell();
        return builder;
      }
      
      protected FetchCellData.ExitCell internalGetResult() {
        return result;
      }
      
      /**
       * Works only before build, because it needs the builder's message to still exist.
       */
      public Builder clear() {
        if (result == null) {
          throw new IllegalStateException(
            "Cannot call clear() after build().");
        }
        result = new FetchCellData.ExitCell();
        return this;
      }
      
      /**
       * The clone starts from a fresh ExitCell, so the two builders share no state.
       */
      public Builder clone() {
        return create().mergeFrom(result);
      }
      
      public FetchCellData.ExitCell getDefaultInstanceForType() {
        return FetchCellData.ExitCell.getDefaultInstance();
      }
      
      public boolean isInitialized() {
        return result.isInitialized();
      }
      /**
       * isInitialized is always true here, so build can fail only on a builder that has already
       * built.
       */
      public FetchCellData.ExitCell build() {
        if (result != null && !isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return buildPartial();
      }
      
      /**
       * Kept for parseFrom, so that every type reports errors the same way.
       */
      private FetchCellData.ExitCell buildParsed()
          throws InvalidProtocolBufferException {
        if (!isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return buildPartial();
      }
      
      /**
       * Ends the builder. Any further setter call finds no message to write into.
       */
      public FetchCellData.ExitCell buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        FetchCellData.ExitCell returnMe = result;
        result = null;
        return returnMe;
      }
      
      /**
       * Set fields in other win. For example, merging an exit that has only a latitude changes
       * nothing but the latitude.
       */
      public Builder mergeFrom(FetchCellData.ExitCell other) {
        if (other == FetchCellData.ExitCell.getDefaultInstance()) return this;
        // Fields are copied through the setters, so their has-flags are set too.
        if (other.hasCellId()) {
          setCellId(other.getCellId());
        }
        if (other.hasBuildingId()) {
          setBuildingId(other.getBuildingId());
        }
        if (other.hasLatitude()) {
          setLatitude(other.getLatitude());
        }
        if (other.hasLongitude()) {
          setLongitude(other.getLongitude());
        }
        return this;
      }
      
      public Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        // Loops until the end of input or of the enclosing length limit, when readTag returns 0.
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
            // 8 is field 1 as a varint.
            case 8: {
              setCellId(input.readInt64());
              break;
            }
            // 16 is field 2 as a varint.
            case 16: {
              setBuildingId(input.readInt64());
              break;
            }
            // 25 is field 3 with wire type 1, the fixed 64-bit form that doubles use.
            case 25: {
              setLatitude(input.readDouble());
              break;
            }
            // 33 is field 4 with the same fixed 64-bit wire type.
            case 33: {
              setLongitude(input.readDouble());
              break;
            }
          }
        }
      }
      
      
      // optional int64 cell_id = 1;
      public Builder setCellId(long value) {
        result.hasCellId = true;
        result.cellId_ = value;
        return this;
      }
      
      // optional int64 building_id = 2;
      public Builder setBuildingId(long value) {
        result.hasBuildingId = true;
        result.buildingId_ = value;
        return this;
      }
      
      // optional double latitude = 3;
      public Builder setLatitude(double value) {
        // The flag is set even for 0.0, so that value is written and kept through a round trip.
        result.hasLatitude = true;
        result.latitude_ = value;
        return this;
      }
      
      // optional double longitude = 4;
      public Builder setLongitude(double value) {
        result.hasLongitude = true;
        result.longitude_ = value;
        return this;
      }
      
    }
    
    static {
      // The same default-instance setup as the other types.
      defaultInstance = new ExitCell(true);
      FetchCellData.internalForceInit();
      defaultInstance.initFields();
    }
    
  }
  
  /**
   * A way from cell_id to connected_cell_id and what it costs.
   */
  public static final class Connection extends GeneratedMessageLite {
    // Use Connection.newBuilder() to construct.
    private Connection() {
      initFields();
    }
    private Connection(boolean noInit) {}
    
    private static final Connection defaultInstance;
    public static Connection getDefaultInstance() {
      return defaultInstance;
    }
    
    public Connection getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    // optional int64 cell_id = 1;
    public static final int CELL_ID_FIELD_NUMBER = 1;
    /**
     * Neither end of a connection is required. A connection parsed without field 1 reports
     * hasCellId false and getCellId 0.
     */
    private boolean hasCellId;
    private long cellId_ = 0L;
    public boolean hasCellId() { return hasCellId; }
    public long getCellId() { return cellId_; }
    
    // optional int64 connected_cell_id = 2;
    public static final int CONNECTED_CELL_ID_FIELD_NUMBER = 2;
    /**
     * The second end. The same rule applies: unset means flag false and value 0.
     */
    private boolean hasConnectedCellId;
    private long connectedCellId_ = 0L;
    public boolean hasConnectedCellId() { return hasConnectedCellId; }
    public long getConnectedCellId() { return connectedCellId_; }
    
    // optional double cost = 3;
    public static final int COST_FIELD_NUMBER = 3;
    /**
     * Stored as a double with its own has-flag, so a cost of 0.0 that was set is still written.
     */
    private boolean hasCost;
    private double cost_ = 0D;
    public boolean hasCost() { return hasCost; }
    public double getCost() { return cost_; }
    
    private void initFields() {
    }
    /**
     * No required fields, so build and buildParsed fail only on a spent builder.
     */
    public final boolean isInitialized() {
      return true;
    }
    
    /**
     * For example, cell 5 to cell 7 at cost 1.5 is written as 2 + 2 + 9 = 13 bytes.
     */
    public void writeTo(CodedOutputStream output)
                        throws java.io.IOException {
      getSerializedSize();
      if (hasCellId()) {
        output.writeInt64(1, getCellId());
      }
      if (hasConnectedCellId()) {
        output.writeInt64(2, getConnectedCellId());
      }
      if (hasCost()) {
        output.writeDouble(3, getCost());
      }
    }
    
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      size = 0;
      // Small ids take two bytes with the tag. An id of 128 or more needs a second varint byte.
      if (hasCellId()) {
        size += CodedOutputStream.computeInt64Size(1, getCellId());
      }
      if (hasConnectedCellId()) {
        size += CodedOutputStream.computeInt64Size(2, getConnectedCellId());
      }
      // Always 9 bytes when set.
      if (hasCost()) {
        size += CodedOutputStream.computeDoubleSize(3, getCost());
      }
      memoizedSerializedSize = size;
      return size;
    }
    
    /**
     * Reads the whole stream into one Connection.
     */
    public static FetchCellData.Connection parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(FetchCellData.Connection prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }
    
    public static final class Builder extends
        GeneratedMessageLite.Builder<
          FetchCellData.Connection, Builder>  {
      /**
       * The message being built. It becomes null after buildPartial.
       */
      private FetchCellData.Connection result;
      
      // Construct using FetchCellData.Connection.newBuilder()
      private Builder() {}
      
      private static Builder create() {
        Builder builder = new Builder();
        builder.result = new FetchCellData.Connection();
        return builder;
      }
      
      protected FetchCellData.Connection internalGetResult() {
        return result;
      }
      
      /**
       * Starts over with a new empty Connection.
       */
      public Builder clear() {
        if (result == null) {
          throw new IllegalStateException(
            "Cannot call clear() after build().");
        }
        result = new FetchCellData.Connection();
        return this;
      }
      
      /**
       * Copies the current fields into a fresh builder.
       */
      public Builder clone() {
        return create().mergeFrom(result);
      }
      
      public FetchCellData.Connection getDefaultInstanceForType() {
        return FetchCellData.Connection.getDefaultInstance();
      }
      
      public boolean isInitialized() {
        return result.isInitialized();
      }
      /**
       * Fails only when build has already run on this builder.
       */
      public FetchCellData.Connection build() {
        if (result != null && !isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return buildPartial();
      }
      
      private FetchCellData.Connection buildParsed()
          throws InvalidProtocolBufferException {
        if (!isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return buildPartial();
      }
      
      /**
       * Hands out the message and ends the builder.
       */
      public FetchCellData.Connection buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        FetchCellData.Connection returnMe = result;
        result = null;
        return returnMe;
      }
      
      /**
       * Set fields in other overwrite this builder's values. Unset ones are left alone.
       */
      public Builder mergeFrom(FetchCellData.Connection other) {
        if (other == FetchCellData.Connection.getDefaultInstance()) return this;
        if (other.hasCellId()) {
          setCellId(other.getCellId());
        }
        if (other.hasConnectedCellId()) {
          setConnectedCellId(other.getConnectedCellId());
        }
        if (other.hasCost()) {
          setCost(other.getCost());
        }
        return this;
      }
      
      public Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        // Reads until readTag returns 0, then returns the builder.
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
            // 8 is field 1, and 16 below is field 2, both as varints.
            case 8: {
              setCellId(input.readInt64());
              break;
            }
            case 16: {
              setConnectedCellId(input.readInt64());
              break;
            }
            // 25 is field 3 in the fixed 64-bit wire type used for doubles.
            case 25: {
              setCost(input.readDouble());
              break;
            }
          }
        }
      }
      
      
      // optional int64 cell_id = 1;
      public Builder setCellId(long value) {
        result.hasCellId = true;
        result.cellId_ = value;
        return this;
      }
      
      // optional int64 connected_cell_id = 2;
      public Builder setConnectedCellId(long value) {
        // Marks the field as present so writeTo includes it.
        result.hasConnectedCellId = true;
        result.connectedCellId_ = value;
        return this;
      }
      
      // optional double cost = 3;
      public Builder setCost(double value) {
        // Stores the cost and sets its flag, even when the value is 0.0.
        result.hasCost = true;
        result.cost_ = value;
        return this;
      }
      
    }
    
    static {
      // The same default-instance setup as the other types.
      defaultInstance = new Connection(true);
      FetchCellData.internalForceInit();
      defaultInstance.initFields();
    }
    
  }
  
  /**
   * A permission a region may ask of the user.
   */
  public static final class Permission extends GeneratedMessageLite {
    // Use Permission.newBuilder() to construct.
    private Permission() {
      initFields();
    }
    private Permission(boolean noInit) {}
    
    private static final Permission defaultInstance;
    public static Permission getDefaultInstance() {
      return defaultInstance;
    }
    
    public Permission getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    // optional int64 permission_id = 1;
    public static final int PERMISSION_ID_FIELD_NUMBER = 1;
    /**
     * An id of 0 is still written when it was set, because the flag, not the value, decides.
     */
    private boolean hasPermissionId;
    private long permissionId_ = 0L;
    public boolean hasPermissionId() { return hasPermissionId; }
    public long getPermissionId() { return permissionId_; }
    
    // optional string name = 2;
    public static final int NAME_FIELD_NUMBER = 2;
    /**
     * Defaults to the empty string and is never null.
     */
    private boolean hasName;
    private String name_ = "";
    public boolean hasName() { return hasName; }
    public String getName() { return name_; }
    
    private void initFields() {
    }
    /**
     * No required fields.
     */
    public final boolean isInitialized() {
      return true;
    }
    
    /**
     * Writes the id, then the name, each only when set.
     */
    public void writeTo(CodedOutputStream output)
                        throws java.io.IOException {
      getSerializedSize();
      if (hasPermissionId()) {
        output.writeInt64(1, getPermissionId());
      }
      if (hasName()) {
        output.writeString(2, getName());
      }
    }
    
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      size = 0;
      if (hasPermissionId()) {
        size += CodedOutputStream.computeInt64Size(1, getPermissionId());
      }
      // For example, "door" takes 1 + 1 + 4 = 6 bytes.
      if (hasName()) {
        size += CodedOutputStream.computeStringSize(2, getName());
      }
      memoizedSerializedSize = size;
      return size;
    }
    
    /**
     * Reads the whole stream into one Permission.
     */
    public static FetchCellData.Permission parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(FetchCellData.Permission prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }
    
    public static final class Builder extends
        GeneratedMessageLite.Builder<
          FetchCellData.Permission, Builder>  {
      /**
       * Null after buildPartial, which ends the builder.
       */
      private FetchCellData.Permission result;
      
      // Construct using FetchCellData.Permission.newBuilder()
      private Builder() {}
      
      private static Builder create() {
        Builder builder = new Builder();
        builder.result = new FetchCellData.Permission();
        return builder;
      }
      
      protected FetchCellData.Permission internalGetResult() {
        return result;
      }
      
      public Builder clear() {
        if (result == null) {
          throw new IllegalStateException(
            "Cannot call clear() after build().");
        }
        result = new FetchCellData.Permission();
        return this;
      }
      
      /**
       * Gives an independent builder with the same fields.
       */
      public Builder clone() {
        return create().mergeFrom(result);
      }
      
      public FetchCellData.Permission getDefaultInstanceForType() {
        return FetchCellData.Permission.getDefaultInstance();
      }
      
      public boolean isInitialized() {
        return result.isInitialized();
      }
      public FetchCellData.Permission build() {
        if (result != null && !isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return buildPartial();
      }
      
      private FetchCellData.Permission buildParsed()
          throws InvalidProtocolBufferException {
        if (!isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return buildPartial();
      }
      
      /**
       * Ends the builder and returns its message.
       */
      public FetchCellData.Permission buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        FetchCellData.Permission returnMe = result;
        result = null;
        return returnMe;
      }
      
      /**
       * Set fields in other overwrite this builder's values.
       */
      public Builder mergeFrom(FetchCellData.Permission other) {
        if (other == FetchCellData.Permission.getDefaultInstance()) return this;
        if (other.hasPermissionId()) {
          setPermissionId(other.getPermissionId());
        }
        if (other.hasName()) {
          setName(other.getName());
        }
        return this;
      }
      
      public Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        // Reads tags until the end of the input.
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
            // 8 is field 1 as a varint.
            case 8: {
              setPermissionId(input.readInt64());
              break;
            }
            // 18 is field 2, length-delimited.
            case 18: {
              setName(input.readString());
              break;
            }
          }
        }
      }
      
      
      // optional int64 permission_id = 1;
      public Builder setPermissionId(long value) {
        result.hasPermissionId = true;
        result.permissionId_ = value;
        return this;
      }
      
      // optional string name = 2;
      public Builder setName(String value) {
        // A null name is rejected with NullPointerException, and nothing is stored.
        if (value == null) { throw new NullPointerException(); }
        result.hasName = true;
        result.name_ = value;
        return this;
      }
      
    }
    
    static {
      // The same default-instance setup as the other types.
      defaultInstance = new Permission(true);
      FetchCellData.internalForceInit();
      defaultInstance.initFields();
    }
    
  }
  
  /**
   * A region of cells, the permission a user needs for it and the permissions that reach it.
   */
  public static final class Region extends GeneratedMessageLite {
    // Use Region.newBuilder() to construct.
    private Region() {
      initFields();
    }
    private Region(boolean noInit) {}
    
    private static final Region defaultInstance;
    public static Region getDefaultInstance() {
      return defaultInstance;
    }
    
    public Region getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    // optional int64 region_id = 1;
    public static final int REGION_ID_FIELD_NUMBER = 1;
    /**
     * Each scalar field is written only when set.
     */
    private boolean hasRegionId;
    private long regionId_ = 0L;
    public boolean hasRegionId() { return hasRegionId; }
    public long getRegionId() { return regionId_; }
    
    // optional int64 user_permission_id = 2;
    public static final int USER_PERMISSION_ID_FIELD_NUMBER = 2;
    /**
     * 0 when unset. Use the has-flag to tell the two apart.
     */
    private boolean hasUserPermissionId;
    private long userPermissionId_ = 0L;
    public boolean hasUserPermissionId() { return hasUserPermissionId; }
    public long getUserPermissionId() { return userPermissionId_; }
    
    // repeated int64 permission_ids = 3;
    public static final int PERMISSION_IDS_FIELD_NUMBER = 3;
    /**
     * Starts as the shared empty list. A builder swaps in an ArrayList on the first add, and
     * buildPartial wraps it read-only, so the list a built Region returns cannot be changed.
     */
    private List<java.lang.Long> permissionIds_ =
      Collections.emptyList();
    public List<java.lang.Long> getPermissionIdsList() {
      return permissionIds_;
    }
    public int getPermissionIdsCount() { return permissionIds_.size(); }
    /**
     * The Long is unboxed. An index outside 0 to count - 1 throws IndexOutOfBoundsException.
     */
    public long getPermissionIds(int index) {
      return permissionIds_.get(index);
    }
    
    private void initFields() {
    }
    /**
     * No required fields.
     */
    public final boolean isInitialized() {
      return true;
    }
    
    public void writeTo(CodedOutputStream output)
                        throws java.io.IOException {
      getSerializedSize();
      if (hasRegionId()) {
        output.writeInt64(1, getRegionId());
      }
      if (hasUserPermissionId()) {
        output.writeInt64(2, getUserPermissionId());
      }
      // Written unpacked, one tag and one varint per id, so ids 1, 2 and 3 take 6 bytes.
      for (long element : getPermissionIdsList()) {
        output.writeInt64(3, element);
      }
    }
    
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      size = 0;
      if (hasRegionId()) {
        size += CodedOutputStream.computeInt64Size(1, getRegionId());
      }
      if (hasUserPermissionId()) {
        size += CodedOutputStream.computeInt64Size(2, getUserPermissionId());
      }
      {
        // Only the varint bytes of the ids are summed here. The tag bytes are added separately.
        int dataSize = 0;
        for (long element : getPermissionIdsList()) {
          dataSize += CodedOutputStream
            .computeInt64SizeNoTag(element);
        }
        size += dataSize;
        // Field 3 as a varint has tag 24, which fits in one byte, so each id adds one tag byte.
        // Ids 1 and 300 give 1 + 2 data bytes plus 2 tag bytes, 5 in all.
        size += 1 * getPermissionIdsList().size();
      }
      memoizedSerializedSize = size;
      return size;
    }
    
    public static FetchCellData.Region parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      // Accepts the ids in packed or unpacked form.
      return newBuilder().mergeFrom(input).buildParsed();
    }
    
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(FetchCellData.Region prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }
    
    public static final class Builder extends
        GeneratedMessageLite.Builder<
          FetchCellData.Region, Builder>  {
      /**
       * The message being built. It becomes null after buildPartial.
       */
      private FetchCellData.Region result;
      
      // Construct using FetchCellData.Region.newBuilder()
      private Builder() {}
      
      private static Builder create() {
        Builder builder = new Builder();
        builder.result = new FetchCellData.Region();
        return builder;
      }
      
      protected FetchCellData.Region internalGetResult() {
        return result;
      }
      
      public Builder clear() {
        if (result == null) {
          throw new IllegalStateException(
            "Cannot call clear() after build().");
        }
        result = new FetchCellData.Region();
        return this;
      }
      
      public Builder clone() {
        // The clone's id list is a new ArrayList filled by mergeFrom, so adding to one builder
        // does not change the other.
        return create().mergeFrom(result);
      }
      
      public FetchCellData.Region getDefaultInstanceForType() {
        return FetchCellData.Region.getDefaultInstance();
      }
      
      public boolean isInitialized() {
        return result.isInitialized();
      }
      public FetchCellData.Region build() {
        if (result != null && !isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return buildPartial();
      }
      
      private FetchCellData.Region buildParsed()
          throws InvalidProtocolBufferException {
        if (!isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return buildPartial();
      }
      
      /**
       * Also wraps the id list read-only.
       */
      public FetchCellData.Region buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        // Identity with the shared empty list marks a Region that never got an id. That list is
        // already immutable and stays shared.
        if (result.permissionIds_ != Collections.EMPTY_LIST) {
          result.permissionIds_ =
            Collections.unmodifiableList(result.permissionIds_);
        }
        FetchCellData.Region returnMe = result;
        result = null;
        return returnMe;
      }
      
      /**
       * Set scalars in other overwrite this builder's values, and ids are appended.
       */
      public Builder mergeFrom(FetchCellData.Region other) {
        if (other == FetchCellData.Region.getDefaultInstance()) return this;
        if (other.hasRegionId()) {
          setRegionId(other.getRegionId());
        }
        if (other.hasUserPermissionId()) {
          setUserPermissionId(other.getUserPermissionId());
        }
        // Ids from other go after this builder's own, and duplicates are kept: merging [2] into
        // [1, 2] gives [1, 2, 2].
        if (!other.permissionIds_.isEmpty()) {
          // The shared empty list cannot take elements, so it is replaced before the first addAll.
          if (result.permissionIds_.isEmpty()) {
            result.permissionIds_ = new ArrayList<java.lang.Long>();
          }
          result.permissionIds_.addAll(other.permissionIds_);
        }
        return this;
      }
      
      /**
       * Reads tags until the end of the input.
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
            case 8: {
              setRegionId(input.readInt64());
              break;
            }
            case 16: {
              setUserPermissionId(input.readInt64());
              break;
            }
            // 24 is one unpacked id: field 3 as a varint.
            case 24: {
              addPermissionIds(input.readInt64());
              break;
            }
            // 26 is the packed form: a length varint, then the ids back to back within that many
            // bytes. Both encodings fill the same list.
            case 26: {
              // pushLimit confines the reads that follow to the packed bytes. The old limit is
              // kept so it can be restored.
              int length = input.readRawVarint32();
              int oldLimit = input.pushLimit(length);
              // For example, a length of 3 holding 5 and 300 (one byte and two bytes) gives two
              // adds.
              while(input.getBytesUntilLimit() > 0) {
                addPermissionIds(input.readInt64());
              }
              // Restores the enclosing limit so the outer loop can continue after the packed run.
              input.popLimit(oldLimit);
              break;
            }
          }
        }
      }
      
      
      // optional int64 region_id = 1;
      public Builder setRegionId(long value) {
        result.hasRegionId = true;
        result.regionId_ = value;
        return this;
      }
      
      // optional int64 user_permission_id = 2;
      public Builder setUserPermissionId(long value) {
        result.hasUserPermissionId = true;
        result.userPermissionId_ = value;
        return this;
      }
      
      // repeated int64 permission_ids = 3;
      public Builder addPermissionIds(long value) {
        // The shared empty list cannot take elements, so it is replaced by an ArrayList before the
        // first add.
        if (result.permissionIds_.isEmpty()) {
          result.permissionIds_ = new ArrayList<java.lang.Long>();
        }
        result.permissionIds_.add(value);
        return this;
      }
      
    }
    
    static {
      // The same default-instance setup as the other types.
      defaultInstance = new Region(true);
      FetchCellData.internalForceInit();
      defaultInstance.initFields();
    }
    
  }
  
  /**
   * All cell graph records of a venue.
   */
  public static final class FetchedCellData extends GeneratedMessageLite {
    // Use FetchedCellData.newBuilder() to construct.
    private FetchedCellData() {
      initFields();
    }
    private FetchedCellData(boolean noInit) {}
    
    private static final FetchedCellData defaultInstance;
    public static FetchedCellData getDefaultInstance() {
      return defaultInstance;
    }
    
    public FetchedCellData getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    // repeated Cell cells = 1;
    public static final int CELLS_FIELD_NUMBER = 1;
    /**
     * Each of the five lists starts as the shared empty list and follows the same swap-then-wrap
     * path as the Region ids.
     */
    private List<FetchCellData.Cell> cells_ =
      Collections.emptyList();
    public List<FetchCellData.Cell> getCellsList() {
      return cells_;
    }
    public int getCellsCount() { return cells_.size(); }
    public FetchCellData.Cell getCells(int index) {
      return cells_.get(index);
    }
    
    // repeated ExitCell exits = 2;
    public static final int EXITS_FIELD_NUMBER = 2;
    /**
     * Exits, kept in the order they were added or parsed.
     */
    private List<FetchCellData.ExitCell> exits_ =
      Collections.emptyList();
    public List<FetchCellData.ExitCell> getExitsList() {
      return exits_;
    }
    public int getExitsCount() { return exits_.size(); }
    public FetchCellData.ExitCell getExits(int index) {
      return exits_.get(index);
    }
    
    // repeated Connection connections = 3;
    public static final int CONNECTIONS_FIELD_NUMBER = 3;
    /**
     * Connections, in input order.
     */
    private List<FetchCellData.Connection> connections_ =
      Collections.emptyList();
    public List<FetchCellData.Connection> getConnectionsList() {
      return connections_;
    }
    public int getConnectionsCount() { return connections_.size(); }
    public FetchCellData.Connection getConnections(int index) {
      return connections_.get(index);
    }
    
    // repeated Permission permissions = 4;
    public static final int PERMISSIONS_FIELD_NUMBER = 4;
    /**
     * Permissions, in input order.
     */
    private List<FetchCellData.Permission> permissions_ =
      Collections.emptyList();
    public List<FetchCellData.Permission> getPermissionsList() {
      return permissions_;
    }
    public int getPermissionsCount() { return permissions_.size(); }
    public FetchCellData.Permission getPermissions(int index) {
      return permissions_.get(index);
    }
    
    // repeated Region regions = 5;
    public static final int REGIONS_FIELD_NUMBER = 5;
    /**
     * Regions, in input order.
     */
    private List<FetchCellData.Region> regions_ =
      Collections.emptyList();
    public List<FetchCellData.Region> getRegionsList() {
      return regions_;
    }
    public int getRegionsCount() { return regions_.size(); }
    public FetchCellData.Region getRegions(int index) {
      return regions_.get(index);
    }
    
    private void initFields() {
    }
    /**
     * True only when every cell has its id.
     */
    public final boolean isInitialized() {
      // Only cells are checked, because Cell is the only type here with a required field. A single
      // Cell without an id fails the whole message.
      for (FetchCellData.Cell element : getCellsList()) {
        if (!element.isInitialized()) return false;
      }
      return true;
    }
    
    public void writeTo(CodedOutputStream output)
                        throws java.io.IOException {
      // Fills this message's size cache. writeMessage asks each element for its own size to write
      // the length prefix.
      getSerializedSize();
      // The lists are written in field order, each element as tag, length and body. Parsing the
      // output gives back the same lists in the same order.
      for (FetchCellData.Cell element : getCellsList()) {
        output.writeMessage(1, element);
      }
      for (FetchCellData.ExitCell element : getExitsList()) {
        output.writeMessage(2, element);
      }
      for (FetchCellData.Connection element : getConnectionsList()) {
        output.writeMessage(3, element);
      }
      for (FetchCellData.Permission element : getPermissionsList()) {
        output.writeMessage(4, element);
      }
      for (FetchCellData.Region element : getRegionsList()) {
        output.writeMessage(5, element);
      }
    }
    
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      size = 0;
      // Each element costs its tag byte, a varint length and its body. A Cell of 3 bytes adds 1 +
      // 1 + 3 = 5.
      for (FetchCellData.Cell element : getCellsList()) {
        size += CodedOutputStream
          .computeMessageSize(1, element);
      }
      for (FetchCellData.ExitCell element : getExitsList()) {
        size += CodedOutputStream
          .computeMessageSize(2, element);
      }
      for (FetchCellData.Connection element : getConnectionsList()) {
        size += CodedOutputStream
          .computeMessageSize(3, element);
      }
      for (FetchCellData.Permission element : getPermissionsList()) {
        size += CodedOutputStream
          .computeMessageSize(4, element);
      }
      for (FetchCellData.Region element : getRegionsList()) {
        size += CodedOutputStream
          .computeMessageSize(5, element);
      }
      // Cached once, like the element sizes.
      memoizedSerializedSize = size;
      return size;
    }
    
    /**
     * Cells without an id make this throw InvalidProtocolBufferException, through isInitialized.
     */
    public static FetchCellData.FetchedCellData parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(FetchCellData.FetchedCellData prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }
    
    public static final class Builder extends
        GeneratedMessageLite.Builder<
          FetchCellData.FetchedCellData, Builder>  {
      /**
       * The message being built. It becomes null after buildPartial.
       */
      private FetchCellData.FetchedCellData result;
      
      // Construct using FetchCellData.FetchedCellData.newBuilder()
      private Builder() {}
      
      private static Builder create() {
        Builder builder = new Builder();
        builder.result = new FetchCellData.FetchedCellData();
        return builder;
      }
      
      protected FetchCellData.FetchedCellData internalGetResult() {
        return result;
      }
      
      /**
       * Starts over with five empty lists.
       */
      public Builder clear() {
        if (result == null) {
          throw new IllegalStateException(
            "Cannot call clear() after build().");
        }
        result = new FetchCellData.FetchedCellData();
        return this;
      }
      
      /**
       * Copies the five lists into new ArrayLists through mergeFrom. The elements are shared,
       * since they are built messages.
       */
      public Builder clone() {
        return create().mergeFrom(result);
      }
      
      public FetchCellData.FetchedCellData getDefaultInstanceForType() {
        return FetchCellData.FetchedCellData.getDefaultInstance();
      }
      
      public boolean isInitialized() {
        return result.isInitialized();
      }
      /**
       * Fails when a cell lacks an id, or when build has already run.
       */
      public FetchCellData.FetchedCellData build() {
        if (result != null && !isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return buildPartial();
      }
      
      private FetchCellData.FetchedCellData buildParsed()
          throws InvalidProtocolBufferException {
        if (!isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return buildPartial();
      }
      
      /**
       * Ends the builder and wraps each filled list read-only.
       */
      public FetchCellData.FetchedCellData buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        // The same identity test as in Region: a list never added to stays the shared immutable
        // empty list.
        if (result.cells_ != Collections.EMPTY_LIST) {
          result.cells_ =
            Collections.unmodifiableList(result.cells_);
        }
        if (result.exits_ != Collections.EMPTY_LIST) {
          result.exits_ =
            Collections.unmodifiableList(result.exits_);
        }
        if (result.connections_ != Collections.EMPTY_LIST) {
          result.connections_ =
            Collections.unmodifiableList(result.connections_);
        }
        if (result.permissions_ != Collections.EMPTY_LIST) {
          result.permissions_ =
            Collections.unmodifiableList(result.permissions_);
        }
        if (result.regions_ != Collections.EMPTY_LIST) {
          result.regions_ =
            Collections.unmodifiableList(result.regions_);
        }
        FetchCellData.FetchedCellData returnMe = result;
        result = null;
        return returnMe;
      }
      
      /**
       * Appends the lists of other to this builder's lists.
       */
      public Builder mergeFrom(FetchCellData.FetchedCellData other) {
        if (other == FetchCellData.FetchedCellData.getDefaultInstance()) return this;
        // For example, merging two cells into a builder that holds one gives three, in that order.
        if (!other.cells_.isEmpty()) {
          // The shared empty list is replaced before the first addAll, because it cannot take
          // elements.
          if (result.cells_.isEmpty()) {
            result.cells_ = new ArrayList<FetchCellData.Cell>();
          }
          result.cells_.addAll(other.cells_);
        }
        if (!other.exits_.isEmpty()) {
          if (result.exits_.isEmpty()) {
            result.exits_ = new ArrayList<FetchCellData.ExitCell>();
          }
          result.exits_.addAll(other.exits_);
        }
        if (!other.connections_.isEmpty()) {
          if (result.connections_.isEmpty()) {
            result.connections_ = new ArrayList<FetchCellData.Connection>();
          }
          result.connections_.addAll(other.connections_);
        }
        if (!other.permissions_.isEmpty()) {
          if (result.permissions_.isEmpty()) {
            result.permissions_ = new ArrayList<FetchCellData.Permission>();
          }
          result.permissions_.addAll(other.permissions_);
        }
        if (!other.regions_.isEmpty()) {
          if (result.regions_.isEmpty()) {
            result.regions_ = new ArrayList<FetchCellData.Region>();
          }
          result.regions_.addAll(other.regions_);
        }
        return this;
      }
      
      public Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        // Reads tags until the end of the input.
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
            // Tags 10, 18, 26, 34 and 42 are fields 1 to 5, length-delimited.
            case 10: {
              // Each element gets its own fresh builder.
              FetchCellData.Cell.Builder subBuilder = FetchCellData.Cell.newBuilder();
              // Reads the length prefix and merges only that many bytes into the sub-builder.
              input.readMessage(subBuilder, extensionRegistry);
              // buildPartial skips the required-id check. buildParsed on this message makes that
              // check later through isInitialized.
              addCells(subBuilder.buildPartial());
              break;
            }
            case 18: {
              FetchCellData.ExitCell.Builder subBuilder = FetchCellData.ExitCell.newBuilder();
              input.readMessage(subBuilder, extensionRegistry);
              addExits(subBuilder.buildPartial());
              break;
            }
            case 26: {
              FetchCellData.Connection.Builder subBuilder = FetchCellData.Connection.newBuilder();
              input.readMessage(subBuilder, extensionRegistry);
              addConnections(subBuilder.buildPartial());
              break;
            }
            case 34: {
              FetchCellData.Permission.Builder subBuilder = FetchCellData.Permission.newBuilder();
              input.readMessage(subBuilder, extensionRegistry);
              addPermissions(subBuilder.buildPartial());
              break;
            }
            case 42: {
              FetchCellData.Region.Builder subBuilder = FetchCellData.Region.newBuilder();
              input.readMessage(subBuilder, extensionRegistry);
              addRegions(subBuilder.buildPartial());
              break;
            }
          }
        }
      }
      
      
      // repeated Cell cells = 1;
      public Builder addCells(FetchCellData.Cell value) {
        // A null element is rejected before the list is created or changed.
        if (value == null) {
          throw new NullPointerException();
        }
        // The shared empty list is replaced by an ArrayList on the first add.
        if (result.cells_.isEmpty()) {
          result.cells_ = new ArrayList<FetchCellData.Cell>();
        }
        result.cells_.add(value);
        return this;
      }
      /**
       * This overload takes a builder and builds it. The builder is spent afterwards.
       */
      public Builder addCells(FetchCellData.Cell.Builder builderForValue) {
        if (result.cells_.isEmpty()) {
          result.cells_ = new ArrayList<FetchCellData.Cell>();
        }
        // build on the sub-builder throws UninitializedMessageException for a Cell without an id,
        // and the list is left unchanged.
        result.cells_.add(builderForValue.build());
        return this;
      }
      
      // repeated ExitCell exits = 2;
      public Builder addExits(FetchCellData.ExitCell value) {
        if (value == null) {
          throw new NullPointerException();
        }
        if (result.exits_.isEmpty()) {
          result.exits_ = new ArrayList<FetchCellData.ExitCell>();
        }
        result.exits_.add(value);
        return this;
      }
      public Builder addExits(FetchCellData.ExitCell.Builder builderForValue) {
        if (result.exits_.isEmpty()) {
          result.exits_ = new ArrayList<FetchCellData.ExitCell>();
        }
        result.exits_.add(builderForValue.build());
        return this;
      }
      
      // repeated Connection connections = 3;
      public Builder addConnections(FetchCellData.Connection value) {
        if (value == null) {
          throw new NullPointerException();
        }
        if (result.connections_.isEmpty()) {
          result.connections_ = new ArrayList<FetchCellData.Connection>();
        }
        result.connections_.add(value);
        return this;
      }
      public Builder addConnections(FetchCellData.Connection.Builder builderForValue) {
        if (result.connections_.isEmpty()) {
          result.connections_ = new ArrayList<FetchCellData.Connection>();
        }
        result.connections_.add(builderForValue.build());
        return this;
      }
      
      // repeated Permission permissions = 4;
      public Builder addPermissions(FetchCellData.Permission value) {
        if (value == null) {
          throw new NullPointerException();
        }
        if (result.permissions_.isEmpty()) {
          result.permissions_ = new ArrayList<FetchCellData.Permission>();
        }
        result.permissions_.add(value);
        return this;
      }
      public Builder addPermissions(FetchCellData.Permission.Builder builderForValue) {
        if (result.permissions_.isEmpty()) {
          result.permissions_ = new ArrayList<FetchCellData.Permission>();
        }
        result.permissions_.add(builderForValue.build());
        return this;
      }
      
      // repeated Region regions = 5;
      public Builder addRegions(FetchCellData.Region value) {
        if (value == null) {
          throw new NullPointerException();
        }
        if (result.regions_.isEmpty()) {
          result.regions_ = new ArrayList<FetchCellData.Region>();
        }
        result.regions_.add(value);
        return this;
      }
      public Builder addRegions(FetchCellData.Region.Builder builderForValue) {
        if (result.regions_.isEmpty()) {
          result.regions_ = new ArrayList<FetchCellData.Region>();
        }
        result.regions_.add(builderForValue.build());
        return this;
      }
      
    }
    
    static {
      // The same default-instance setup as the other types.
      defaultInstance = new FetchedCellData(true);
      FetchCellData.internalForceInit();
      defaultInstance.initFields();
    }
    
  }
  
}
