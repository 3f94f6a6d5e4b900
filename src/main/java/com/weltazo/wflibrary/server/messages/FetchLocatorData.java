/*
 * Defines four protocol-buffer lite message types and their builders: two flat records of optional
 * scalar and string fields, a record that carries an opaque byte payload, and a container that
 * holds repeated lists of the other three. Decoding goes through a parseFrom or parseDelimitedFrom
 * overload. That overload makes a fresh Builder and runs its tag-reading mergeFrom loop, which
 * calls setters on the builder's private result. buildParsed then hands that same object out and
 * nulls the builder's reference. Encoding calls getSerializedSize first, which caches sizes, then
 * writeTo emits only the fields that are set, in field-number order. Each type keeps one shared
 * default instance, created in its static block.
 */
package com.weltazo.wflibrary.server.messages;

import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;

public final class FetchLocatorData {
  /**
   * Serves only as a namespace for the nested message types; the private constructor keeps it from
   * being instantiated.
   */
  private FetchLocatorData() {}
  /**
   * No extensions are declared here, so this call leaves the registry unchanged; callers can still
   * invoke it to keep the same setup for every message file.
   */
  public static void registerAllExtensions(
      ExtensionRegistryLite registry) {
  }
  /**
   * Message with four optional fields: two doubles and two int64 values. Each field pairs a value
   * with a has flag, so a field set to its default value still counts as present and is still
   * written.
   */
  public static final class LocalizationData extends 
      GeneratedMessageLite {
    // Use LocalizationData.newBuilder() to construct.
    private LocalizationData() {
      initFields();
    }
    /**
     * Used once, for the default instance in the static block. It skips initFields, and the static
     * block then calls initFields itself.
     */
    private LocalizationData(boolean noInit) {}
    
    /**
     * A single shared instance per class. mergeFrom compares against it by identity to skip
     * merging, so it must stay the one object returned by getDefaultInstance.
     */
    private static final LocalizationData defaultInstance;
    public static LocalizationData getDefaultInstance() {
      return defaultInstance;
    }
    
    public LocalizationData getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    public static final int MU_FIELD_NUMBER = 1;
    /**
     * The flag, not the value, decides presence. After setMu(0.0), hasMu is true and the field is
     * encoded, while a never-set field also reads 0.0 but is omitted.
     */
    private boolean hasMu;
    private double mu_ = 0D;
    public boolean hasMu() { return hasMu; }
    public double getMu() { return mu_; }
    
    public static final int SIGMA_FIELD_NUMBER = 2;
    private boolean hasSigma;
    private double sigma_ = 0D;
    public boolean hasSigma() { return hasSigma; }
    public double getSigma() { return sigma_; }
    
    public static final int AP_ID_FIELD_NUMBER = 3;
    private boolean hasApId;
    private long apId_ = 0L;
    public boolean hasApId() { return hasApId; }
    public long getApId() { return apId_; }
    
    public static final int CELL_ID_FIELD_NUMBER = 4;
    private boolean hasCellId;
    private long cellId_ = 0L;
    public boolean hasCellId() { return hasCellId; }
    public long getCellId() { return cellId_; }
    
    /**
     * Empty because every field gets its starting value from its initializer; it is still called
     * from the constructor and the static block.
     */
    private void initFields() {
    }
    /**
     * None of the fields is required, so this returns true for any instance, and build and
     * buildParsed never reject a message for a missing field.
     */
    @Override
    public final boolean isInitialized() {
      return true;
    }
    
    @Override
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Fills the size cache before any bytes are written. The result is not needed here, but it
      // keeps later size queries from recomputing.
      getSerializedSize();
      // Unset fields cost no bytes. For example, with only apId = 300 set, the output is the tag
      // byte 24 followed by the two-byte varint of 300, three bytes in all.
      if (hasMu()) {
        output.writeDouble(1, getMu());
      }
      if (hasSigma()) {
        output.writeDouble(2, getSigma());
      }
      if (hasApId()) {
        output.writeInt64(3, getApId());
      }
      if (hasCellId()) {
        output.writeInt64(4, getCellId());
      }
    }
    
    /**
     * -1 marks "not yet computed", because 0 is a real result for a message with no fields set.
     * The cache is never reset, so fields must not change after the first size query; the builder
     * mutates result only before buildPartial hands it out.
     */
    private int memoizedSerializedSize = -1;
    @Override
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      size = 0;
      // Each double costs 9 bytes: one tag byte plus a fixed 8-byte value. With mu and sigma set
      // and no ids, the total is 18.
      if (hasMu()) {
        size += com.google.protobuf.CodedOutputStream
          .computeDoubleSize(1, getMu());
      }
      if (hasSigma()) {
        size += com.google.protobuf.CodedOutputStream
          .computeDoubleSize(2, getSigma());
      }
      // int64 values are varints. A negative id such as -1 takes the full 10 varint bytes plus one
      // tag byte, 11 in total, while 300 takes 3.
      if (hasApId()) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt64Size(3, getApId());
      }
      if (hasCellId()) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt64Size(4, getCellId());
      }
      memoizedSerializedSize = size;
      return size;
    }
    
    /**
     * Each parse overload makes a fresh builder. The inherited mergeFrom reads the input through
     * the CodedInputStream loop below, and buildParsed returns the result. Malformed bytes surface
     * as InvalidProtocolBufferException.
     */
    public static LocalizationData parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data)).buildParsed();
    }
    public static LocalizationData parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data, extensionRegistry))
               .buildParsed();
    }
    public static LocalizationData parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data)).buildParsed();
    }
    public static LocalizationData parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data, extensionRegistry))
               .buildParsed();
    }
    /**
     * Reads until the stream ends, so the stream must contain exactly this one message. Several
     * messages back to back need parseDelimitedFrom.
     */
    public static LocalizationData parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return ((Builder) newBuilder().mergeFrom(input)).buildParsed();
    }
    public static LocalizationData parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return ((Builder) newBuilder().mergeFrom(input, extensionRegistry))
               .buildParsed();
    }
    /**
     * Reads a varint length prefix and then that many bytes. It returns null when
     * mergeDelimitedFrom reports no message because the stream is already at its end, so a caller
     * can loop until null.
     */
    public static LocalizationData parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static LocalizationData parseDelimitedFrom(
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
    public static LocalizationData parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return ((Builder) newBuilder().mergeFrom(input)).buildParsed();
    }
    public static LocalizationData parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      // No cast is needed here because the mergeFrom override in Builder already returns Builder.
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    
    /**
     * Every builder starts from its own new message instance, never from the shared default
     * instance.
     */
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Copies only the fields whose has flags are set on the prototype. toBuilder relies on this,
     * so edits to the returned builder never touch the original message.
     */
    public static Builder newBuilder(LocalizationData prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }
    
    /**
     * Mutable stage for a LocalizationData. The setters write directly into result's private
     * fields, and buildPartial passes that same object out and drops the reference, so each
     * builder yields at most one message.
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          LocalizationData, Builder> {
      /**
       * Non-null from create until buildPartial, null afterwards. Every accessor and setter below
       * dereferences it, so none may be used after a build.
       */
      private LocalizationData result;
      
      // Construct using LocalizationData.newBuilder()
      private Builder() {}
      
      private static Builder create() {
        Builder builder = new Builder();
        builder.result = new LocalizationData();
        return builder;
      }
      
      /**
       * Lets the library's base builder reach the message under construction.
       */
      protected LocalizationData internalGetResult() {
        return result;
      }
      
      /**
       * Swaps in a brand-new instance instead of resetting the flags one by one. It is refused
       * once result is null, meaning the builder has already produced its message.
       */
      public Builder clear() {
        if (result == null) {
          throw new IllegalStateException(
            "Cannot call clear() after build().");
        }
        result = new LocalizationData();
        return this;
      }
      
      /**
       * The copy is made through mergeFrom, so only fields with has flags set are transferred, and
       * the new builder owns a separate result that later edits on either side cannot reach.
       */
      public Builder clone() {
        return create().mergeFrom(result);
      }
      
      public LocalizationData getDefaultInstanceForType() {
        return LocalizationData.getDefaultInstance();
      }
      
      @Override
      public boolean isInitialized() {
        return result.isInitialized();
      }
      /**
       * The result != null test matters. After a build, calling isInitialized would dereference
       * null; with the test, control falls through to buildPartial, which reports the reuse as
       * IllegalStateException.
       */
      public LocalizationData build() {
        if (result != null && !isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return buildPartial();
      }
      
      /**
       * Used only by the parse methods. It recasts a missing-field failure as
       * InvalidProtocolBufferException so parse callers see one exception type. With isInitialized
       * always true here, the check never fires.
       */
      private LocalizationData buildParsed()
          throws com.google.protobuf.InvalidProtocolBufferException {
        if (!isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return buildPartial();
      }
      
      /**
       * Returns the very object the setters filled, with no copy. Nulling result stops any later
       * setter from changing a message that others now hold, and a second call throws.
       */
      public LocalizationData buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        LocalizationData returnMe = result;
        result = null;
        return returnMe;
      }
      
      /**
       * Fields set in other overwrite this builder's values, and unset ones leave them alone.
       * Example: builder has mu 1.0 and sigma 2.0; other has only sigma 5.0; the result is mu 1.0
       * and sigma 5.0. The identity check skips the shared default instance.
       */
      public Builder mergeFrom(LocalizationData other) {
        if (other == LocalizationData.getDefaultInstance()) return this;
        if (other.hasMu()) {
          setMu(other.getMu());
        }
        if (other.hasSigma()) {
          setSigma(other.getSigma());
        }
        if (other.hasApId()) {
          setApId(other.getApId());
        }
        if (other.hasCellId()) {
          setCellId(other.getCellId());
        }
        return this;
      }
      
      @Override
      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        // Each tag is field number shifted left three bits, ORed with the wire type. readTag
        // returns 0 at end of input, which ends the loop.
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              return this;
            // This branch takes unknown field numbers, and known numbers arriving with an
            // unexpected wire type. parseUnknownField skips them without storing them, so writeTo
            // never re-emits them. A false return, as for an end-group tag, ends this message.
            default: {
              if (!parseUnknownField(input, extensionRegistry, tag)) {
                return this;
              }
              break;
            }
            // 9 is (1 << 3) | 1, where wire type 1 means a fixed 64-bit value, so this case reads
            // field 1 as a double. Field 2 arrives as 17.
            case 9: {
              setMu(input.readDouble());
              break;
            }
            case 17: {
              setSigma(input.readDouble());
              break;
            }
            // 24 is (3 << 3) | 0, a varint for field 3; field 4 arrives as 32. If a tag repeats,
            // the later value wins, because the setter overwrites.
            case 24: {
              setApId(input.readInt64());
              break;
            }
            case 32: {
              setCellId(input.readInt64());
              break;
            }
          }
        }
      }
      
      
      public boolean hasMu() {
        return result.hasMu();
      }
      public double getMu() {
        return result.getMu();
      }
      /**
       * Writes through to result and raises the flag; a value of 0.0 still marks the field
       * present.
       */
      public Builder setMu(double value) {
        result.hasMu = true;
        result.mu_ = value;
        return this;
      }
      /**
       * Resets both the flag and the value, so the builder reads exactly as it would had mu never
       * been set.
       */
      public Builder clearMu() {
        result.hasMu = false;
        result.mu_ = 0D;
        return this;
      }
      
      public boolean hasSigma() {
        return result.hasSigma();
      }
      public double getSigma() {
        return result.getSigma();
      }
      public Builder setSigma(double value) {
        result.hasSigma = true;
        result.sigma_ = value;
        return this;
      }
      public Builder clearSigma() {
        result.hasSigma = false;
        result.sigma_ = 0D;
        return this;
      }
      
      public boolean hasApId() {
        return result.hasApId();
      }
      public long getApId() {
        return result.getApId();
      }
      public Builder setApId(long value) {
        result.hasApId = true;
        result.apId_ = value;
        return this;
      }
      public Builder clearApId() {
        result.hasApId = false;
        result.apId_ = 0L;
        return this;
      }
      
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
    }
    
    static {
      // The order matters: the shared instance is assigned first, so getDefaultInstance never
      // returns null once the class is initialized. internalForceInit then makes sure the outer
      // class is initialized, and the empty initFields completes the setup.
      defaultInstance = new LocalizationData(true);
      FetchLocatorData.internalForceInit();
      defaultInstance.initFields();
    }
  }
  
  /**
   * Message with an int64 id, a string bssid and an int64 venue id, each optional and tracked by
   * its own has flag.
   */
  public static final class Basestation extends 
      GeneratedMessageLite {
    // Use Basestation.newBuilder() to construct.
    private Basestation() {
      initFields();
    }
    private Basestation(boolean noInit) {}
    
    private static final Basestation defaultInstance;
    public static Basestation getDefaultInstance() {
      return defaultInstance;
    }
    
    public Basestation getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    public static final int ID_FIELD_NUMBER = 1;
    private boolean hasId;
    private long id_ = 0L;
    public boolean hasId() { return hasId; }
    public long getId() { return id_; }
    
    public static final int BSSID_FIELD_NUMBER = 2;
    private boolean hasBssid;
    /**
     * Presence comes only from hasBssid. A value equal to the initializer still goes on the wire
     * once setBssid has been called.
     */
    private String bssid_ = "";
    public boolean hasBssid() { return hasBssid; }
    public String getBssid() { return bssid_; }
    
    public static final int VENUE_ID_FIELD_NUMBER = 3;
    private boolean hasVenueId;
    private long venueId_ = 0L;
    public boolean hasVenueId() { return hasVenueId; }
    public long getVenueId() { return venueId_; }
    
    private void initFields() {
    }
    @Override
    public final boolean isInitialized() {
      return true;
    }
    
    @Override
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Computes and caches the size before writing, as in the other message types.
      getSerializedSize();
      if (hasId()) {
        output.writeInt64(1, getId());
      }
      if (hasBssid()) {
        // Strings are written as length-delimited UTF-8, wire type 2, under field 2.
        output.writeString(2, getBssid());
      }
      if (hasVenueId()) {
        output.writeInt64(3, getVenueId());
      }
    }
    
    private int memoizedSerializedSize = -1;
    @Override
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      size = 0;
      if (hasId()) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt64Size(1, getId());
      }
      // The size is one tag byte, a varint byte count, then the UTF-8 bytes. A 17-character ASCII
      // string gives 1 + 1 + 17 = 19 bytes.
      if (hasBssid()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(2, getBssid());
      }
      if (hasVenueId()) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt64Size(3, getVenueId());
      }
      memoizedSerializedSize = size;
      return size;
    }
    
    /**
     * Same parse path as LocalizationData: a fresh builder, the tag loop below, then buildParsed.
     */
    public static Basestation parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data)).buildParsed();
    }
    public static Basestation parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data, extensionRegistry))
               .buildParsed();
    }
    public static Basestation parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data)).buildParsed();
    }
    public static Basestation parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data, extensionRegistry))
               .buildParsed();
    }
    public static Basestation parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return ((Builder) newBuilder().mergeFrom(input)).buildParsed();
    }
    public static Basestation parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return ((Builder) newBuilder().mergeFrom(input, extensionRegistry))
               .buildParsed();
    }
    /**
     * Returns null, not an empty message, when the stream holds no further delimited message.
     */
    public static Basestation parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static Basestation parseDelimitedFrom(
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
    public static Basestation parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return ((Builder) newBuilder().mergeFrom(input)).buildParsed();
    }
    public static Basestation parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(Basestation prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }
    
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          Basestation, Builder> {
      /**
       * Owned by this builder until buildPartial, after which it is null and the builder cannot be
       * used again.
       */
      private Basestation result;
      
      // Construct using Basestation.newBuilder()
      private Builder() {}
      
      private static Builder create() {
        Builder builder = new Builder();
        builder.result = new Basestation();
        return builder;
      }
      
      protected Basestation internalGetResult() {
        return result;
      }
      
      public Builder clear() {
        if (result == null) {
          throw new IllegalStateException(
            "Cannot call clear() after build().");
        }
        result = new Basestation();
        return this;
      }
      
      public Builder clone() {
        return create().mergeFrom(result);
      }
      
      public Basestation getDefaultInstanceForType() {
        return Basestation.getDefaultInstance();
      }
      
      @Override
      public boolean isInitialized() {
        return result.isInitialized();
      }
      public Basestation build() {
        // The null test sends a reused builder to buildPartial's IllegalStateException instead of
        // failing inside isInitialized.
        if (result != null && !isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return buildPartial();
      }
      
      private Basestation buildParsed()
          throws com.google.protobuf.InvalidProtocolBufferException {
        if (!isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return buildPartial();
      }
      
      /**
       * Hands over result itself without copying; later setters on this builder would otherwise
       * change the built message.
       */
      public Basestation buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        Basestation returnMe = result;
        result = null;
        return returnMe;
      }
      
      /**
       * Copies field by field through the setters, so setBssid's null check also applies to merged
       * data, and a Java String reference can be shared because it is immutable.
       */
      public Builder mergeFrom(Basestation other) {
        if (other == Basestation.getDefaultInstance()) return this;
        if (other.hasId()) {
          setId(other.getId());
        }
        if (other.hasBssid()) {
          setBssid(other.getBssid());
        }
        if (other.hasVenueId()) {
          setVenueId(other.getVenueId());
        }
        return this;
      }
      
      @Override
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
            // 8 is (1 << 3) | 0, a varint id. Field 2, the string, is (2 << 3) | 2 = 18, and the
            // venue id is (3 << 3) | 0 = 24.
            case 8: {
              setId(input.readInt64());
              break;
            }
            case 18: {
              // readString decodes the length-delimited bytes as UTF-8 before storing them.
              setBssid(input.readString());
              break;
            }
            case 24: {
              setVenueId(input.readInt64());
              break;
            }
          }
        }
      }
      
      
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
      
      public boolean hasBssid() {
        return result.hasBssid();
      }
      public String getBssid() {
        return result.getBssid();
      }
      /**
       * Null is rejected before the flag is raised, so a message never has hasBssid true with a
       * null value that writeTo would then pass to writeString.
       */
      public Builder setBssid(String value) {
        if (value == null) { 
    throw new NullPointerException();
  }
  result.hasBssid = true;
        result.bssid_ = value;
        return this;
      }
      public Builder clearBssid() {
        result.hasBssid = false;
        // Restores the default instance's value, which matches the field initializer, so a cleared
        // field reads the same as a never-set one.
        result.bssid_ = getDefaultInstance().getBssid();
        return this;
      }
      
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
    }
    
    static {
      defaultInstance = new Basestation(true);
      FetchLocatorData.internalForceInit();
      defaultInstance.initFields();
    }
  }
  
  /**
   * Message with an int64 map id, a string hash and an opaque ByteString payload, each optional
   * with its own has flag.
   */
  public static final class MapLocatorData extends 
      GeneratedMessageLite {
    // Use MapLocatorData.newBuilder() to construct.
    private MapLocatorData() {
      initFields();
    }
    private MapLocatorData(boolean noInit) {}
    
    private static final MapLocatorData defaultInstance;
    public static MapLocatorData getDefaultInstance() {
      return defaultInstance;
    }
    
    public MapLocatorData getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    public static final int MAP_ID_FIELD_NUMBER = 1;
    private boolean hasMapId;
    private long mapId_ = 0L;
    public boolean hasMapId() { return hasMapId; }
    public long getMapId() { return mapId_; }
    
    public static final int HASH_FIELD_NUMBER = 2;
    private boolean hasHash;
    private String hash_ = "";
    public boolean hasHash() { return hasHash; }
    public String getHash() { return hash_; }
    
    public static final int LOCATOR_DATA_FIELD_NUMBER = 3;
    private boolean hasLocatorData;
    /**
     * ByteString is immutable, so the reference taken from parsing or merging can be stored and
     * returned without copying.
     */
    private com.google.protobuf.ByteString locatorData_
      = com.google.protobuf.ByteString.EMPTY;
    public boolean hasLocatorData() { return hasLocatorData; }
    public com.google.protobuf.ByteString getLocatorData() {
      return locatorData_; }
    
    private void initFields() {
    }
    @Override
    public final boolean isInitialized() {
      return true;
    }
    
    @Override
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Caches the total size before writing, so the payload's length is measured only once.
      getSerializedSize();
      if (hasMapId()) {
        output.writeInt64(1, getMapId());
      }
      if (hasHash()) {
        output.writeString(2, getHash());
      }
      if (hasLocatorData()) {
        // The payload is written as length-delimited bytes, unchanged, with no re-encoding of its
        // contents.
        output.writeBytes(3, getLocatorData());
      }
    }
    
    private int memoizedSerializedSize = -1;
    @Override
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      size = 0;
      if (hasMapId()) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt64Size(1, getMapId());
      }
      if (hasHash()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(2, getHash());
      }
      // The size is tag byte, varint length, then the data. A 200-byte payload gives 1 + 2 + 200 =
      // 203, since 200 needs two varint bytes.
      if (hasLocatorData()) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(3, getLocatorData());
      }
      memoizedSerializedSize = size;
      return size;
    }
    
    /**
     * Decodes through a fresh builder, the tag loop and buildParsed, like the other message types.
     */
    public static MapLocatorData parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data)).buildParsed();
    }
    public static MapLocatorData parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data, extensionRegistry))
               .buildParsed();
    }
    public static MapLocatorData parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data)).buildParsed();
    }
    public static MapLocatorData parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data, extensionRegistry))
               .buildParsed();
    }
    public static MapLocatorData parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return ((Builder) newBuilder().mergeFrom(input)).buildParsed();
    }
    public static MapLocatorData parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return ((Builder) newBuilder().mergeFrom(input, extensionRegistry))
               .buildParsed();
    }
    /**
     * Useful when several MapLocatorData records share one stream: each call consumes one length
     * prefix and its bytes, and null marks the end.
     */
    public static MapLocatorData parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static MapLocatorData parseDelimitedFrom(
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
    public static MapLocatorData parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return ((Builder) newBuilder().mergeFrom(input)).buildParsed();
    }
    public static MapLocatorData parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(MapLocatorData prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }
    
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          MapLocatorData, Builder> {
      /**
       * The in-progress message. It is null after buildPartial, and every setter dereferences it.
       */
      private MapLocatorData result;
      
      // Construct using MapLocatorData.newBuilder()
      private Builder() {}
      
      private static Builder create() {
        Builder builder = new Builder();
        builder.result = new MapLocatorData();
        return builder;
      }
      
      protected MapLocatorData internalGetResult() {
        return result;
      }
      
      public Builder clear() {
        if (result == null) {
          throw new IllegalStateException(
            "Cannot call clear() after build().");
        }
        result = new MapLocatorData();
        return this;
      }
      
      public Builder clone() {
        return create().mergeFrom(result);
      }
      
      public MapLocatorData getDefaultInstanceForType() {
        return MapLocatorData.getDefaultInstance();
      }
      
      @Override
      public boolean isInitialized() {
        return result.isInitialized();
      }
      public MapLocatorData build() {
        // result != null lets a repeated build reach buildPartial's IllegalStateException instead
        // of a null dereference in isInitialized.
        if (result != null && !isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return buildPartial();
      }
      
      private MapLocatorData buildParsed()
          throws com.google.protobuf.InvalidProtocolBufferException {
        if (!isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return buildPartial();
      }
      
      /**
       * Transfers the object without copying and drops the builder's reference, so the returned
       * message cannot change afterward.
       */
      public MapLocatorData buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        MapLocatorData returnMe = result;
        result = null;
        return returnMe;
      }
      
      /**
       * Overwrites only the fields set in other. An incoming hash or payload replaces the
       * builder's value instead of appending to it.
       */
      public Builder mergeFrom(MapLocatorData other) {
        if (other == MapLocatorData.getDefaultInstance()) return this;
        if (other.hasMapId()) {
          setMapId(other.getMapId());
        }
        if (other.hasHash()) {
          setHash(other.getHash());
        }
        if (other.hasLocatorData()) {
          setLocatorData(other.getLocatorData());
        }
        return this;
      }
      
      @Override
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
            // Tags decode as 8 = (1 << 3) | 0 for the map id, 18 = (2 << 3) | 2 for the hash, and
            // 26 = (3 << 3) | 2 for the payload.
            case 8: {
              setMapId(input.readInt64());
              break;
            }
            case 18: {
              setHash(input.readString());
              break;
            }
            case 26: {
              // readBytes takes exactly the declared length as a ByteString. A repeated tag
              // replaces the earlier payload.
              setLocatorData(input.readBytes());
              break;
            }
          }
        }
      }
      
      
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
      
      public boolean hasHash() {
        return result.hasHash();
      }
      public String getHash() {
        return result.getHash();
      }
      /**
       * Rejects null before touching the flag, so a present hash always has a real String for
       * writeString.
       */
      public Builder setHash(String value) {
        if (value == null) { 
    throw new NullPointerException();
  }
  result.hasHash = true;
        result.hash_ = value;
        return this;
      }
      public Builder clearHash() {
        result.hasHash = false;
        result.hash_ = getDefaultInstance().getHash();
        return this;
      }
      
      public boolean hasLocatorData() {
        return result.hasLocatorData();
      }
      public com.google.protobuf.ByteString getLocatorData() {
        return result.getLocatorData();
      }
      /**
       * The same null guard as the string setters; a null payload never gets marked as present.
       */
      public Builder setLocatorData(com.google.protobuf.ByteString value) {
        if (value == null) { 
    throw new NullPointerException();
  }
  result.hasLocatorData = true;
        result.locatorData_ = value;
        return this;
      }
      public Builder clearLocatorData() {
        result.hasLocatorData = false;
        // Resets to the default instance's payload, which is the same value the field initializer
        // supplies.
        result.locatorData_ = getDefaultInstance().getLocatorData();
        return this;
      }
    }
    
    static {
      defaultInstance = new MapLocatorData(true);
      FetchLocatorData.internalForceInit();
      defaultInstance.initFields();
    }
  }
  
  /**
   * Container message with three repeated message fields. It has no has flags; a list that is not
   * empty is what counts as present, and each element is encoded as its own embedded message.
   */
  public static final class FetchedLocatorData extends 
      GeneratedMessageLite {
    // Use FetchedLocatorData.newBuilder() to construct.
    private FetchedLocatorData() {
      initFields();
    }
    private FetchedLocatorData(boolean noInit) {}
    
    private static final FetchedLocatorData defaultInstance;
    public static FetchedLocatorData getDefaultInstance() {
      return defaultInstance;
    }
    
    public FetchedLocatorData getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    public static final int BASESTATIONS_FIELD_NUMBER = 1;
    /**
     * Starts as the shared immutable empty list. A builder swaps in an ArrayList on its first add,
     * and buildPartial wraps that list so readers of a built message cannot modify it.
     */
    private java.util.List<Basestation> basestations_ =
      java.util.Collections.emptyList();
    public java.util.List<Basestation> getBasestationsList() {
      return basestations_;
    }
    public int getBasestationsCount() { return basestations_.size(); }
    public Basestation getBasestations(int index) {
      return basestations_.get(index);
    }
    
    public static final int LOCALIZATION_DATA_FIELD_NUMBER = 2;
    private java.util.List<LocalizationData> localizationData_ =
      java.util.Collections.emptyList();
    public java.util.List<LocalizationData> getLocalizationDataList() {
      return localizationData_;
    }
    public int getLocalizationDataCount() {
      return localizationData_.size(); }
    public LocalizationData getLocalizationData(int index) {
      return localizationData_.get(index);
    }
    
    public static final int VENUE_LOCATOR_DATA_FIELD_NUMBER = 3;
    private java.util.List<MapLocatorData> venueLocatorData_ =
      java.util.Collections.emptyList();
    public java.util.List<MapLocatorData> getVenueLocatorDataList() {
      return venueLocatorData_;
    }
    public int getVenueLocatorDataCount() {
      return venueLocatorData_.size(); }
    public MapLocatorData getVenueLocatorData(int index) {
      return venueLocatorData_.get(index);
    }
    
    private void initFields() {
    }
    @Override
    public final boolean isInitialized() {
      return true;
    }
    
    @Override
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // This call does real work here. writeMessage writes each element's length prefix from that
      // element's getSerializedSize, and the top-level size pass has already cached every
      // element's size.
      getSerializedSize();
      // Lists are written in field order: all basestations, then all localization entries, then
      // all map entries, each keeping its list order whatever order the elements were added across
      // lists.
      for (Basestation element : getBasestationsList()) {
        output.writeMessage(1, element);
      }
      for (LocalizationData element : getLocalizationDataList()) {
        output.writeMessage(2, element);
      }
      for (MapLocatorData element : getVenueLocatorDataList()) {
        output.writeMessage(3, element);
      }
    }
    
    private int memoizedSerializedSize = -1;
    @Override
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      size = 0;
      // Each element costs a tag byte, a varint length and its body. A Basestation with only id 5
      // set has a body of 2 bytes, so it adds 1 + 1 + 2 = 4.
      for (Basestation element : getBasestationsList()) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(1, element);
      }
      for (LocalizationData element : getLocalizationDataList()) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(2, element);
      }
      for (MapLocatorData element : getVenueLocatorDataList()) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(3, element);
      }
      memoizedSerializedSize = size;
      return size;
    }
    
    /**
     * The parse path matches the other types, except that the loop below also parses each nested
     * message.
     */
    public static FetchedLocatorData parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data)).buildParsed();
    }
    public static FetchedLocatorData parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data, extensionRegistry))
               .buildParsed();
    }
    public static FetchedLocatorData parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data)).buildParsed();
    }
    public static FetchedLocatorData parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return ((Builder) newBuilder().mergeFrom(data, extensionRegistry))
               .buildParsed();
    }
    public static FetchedLocatorData parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return ((Builder) newBuilder().mergeFrom(input)).buildParsed();
    }
    public static FetchedLocatorData parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return ((Builder) newBuilder().mergeFrom(input, extensionRegistry))
               .buildParsed();
    }
    /**
     * Returns null when no delimited message remains in the stream, so a caller can read records
     * until null.
     */
    public static FetchedLocatorData parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static FetchedLocatorData parseDelimitedFrom(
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
    public static FetchedLocatorData parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return ((Builder) newBuilder().mergeFrom(input)).buildParsed();
    }
    public static FetchedLocatorData parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(FetchedLocatorData prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }
    
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          FetchedLocatorData, Builder> {
      /**
       * Holds the lists being filled. Once buildPartial runs it is null, and every list method
       * below would dereference null.
       */
      private FetchedLocatorData result;
      
      // Construct using FetchedLocatorData.newBuilder()
      private Builder() {}
      
      private static Builder create() {
        Builder builder = new Builder();
        builder.result = new FetchedLocatorData();
        return builder;
      }
      
      protected FetchedLocatorData internalGetResult() {
        return result;
      }
      
      public Builder clear() {
        if (result == null) {
          throw new IllegalStateException(
            "Cannot call clear() after build().");
        }
        result = new FetchedLocatorData();
        return this;
      }
      
      public Builder clone() {
        return create().mergeFrom(result);
      }
      
      public FetchedLocatorData getDefaultInstanceForType() {
        return FetchedLocatorData.getDefaultInstance();
      }
      
      @Override
      public boolean isInitialized() {
        return result.isInitialized();
      }
      public FetchedLocatorData build() {
        // The guard on result routes a second build to buildPartial, where the reuse is reported.
        if (result != null && !isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return buildPartial();
      }
      
      private FetchedLocatorData buildParsed()
          throws com.google.protobuf.InvalidProtocolBufferException {
        if (!isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return buildPartial();
      }
      
      /**
       * Lists are wrapped only if they are not the shared empty list, found by identity with
       * EMPTY_LIST, which Collections.emptyList returns. That list is already immutable and can
       * stay as it is.
       */
      public FetchedLocatorData buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        if (result.basestations_ != java.util.Collections.EMPTY_LIST) {
          result.basestations_ =
            java.util.Collections.unmodifiableList(result.basestations_);
        }
        if (result.localizationData_ != java.util.Collections.EMPTY_LIST) {
          result.localizationData_ =
            java.util.Collections.unmodifiableList(result.localizationData_);
        }
        if (result.venueLocatorData_ != java.util.Collections.EMPTY_LIST) {
          result.venueLocatorData_ =
            java.util.Collections.unmodifiableList(result.venueLocatorData_);
        }
        FetchedLocatorData returnMe = result;
        result = null;
        return returnMe;
      }
      
      /**
       * Appends other's elements after this builder's own. Example: 2 basestations here and 3 in
       * other give 5, the builder's first. An empty list is replaced before addAll, because the
       * shared empty list rejects additions.
       */
      public Builder mergeFrom(FetchedLocatorData other) {
        if (other == FetchedLocatorData.getDefaultInstance()) return this;
        if (!other.basestations_.isEmpty()) {
          // Checks emptiness, not identity. Swapping out an already empty ArrayList loses nothing.
          if (result.basestations_.isEmpty()) {
            result.basestations_ = new java.util.ArrayList<Basestation>();
          }
          result.basestations_.addAll(other.basestations_);
        }
        if (!other.localizationData_.isEmpty()) {
          if (result.localizationData_.isEmpty()) {
            result.localizationData_ = new java.util.ArrayList<LocalizationData>();
          }
          result.localizationData_.addAll(other.localizationData_);
        }
        if (!other.venueLocatorData_.isEmpty()) {
          if (result.venueLocatorData_.isEmpty()) {
            result.venueLocatorData_ = new java.util.ArrayList<MapLocatorData>();
          }
          result.venueLocatorData_.addAll(other.venueLocatorData_);
        }
        return this;
      }
      
      @Override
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
            // 10 is (1 << 3) | 2. readMessage reads the length and limits the sub-builder to those
            // bytes. Each occurrence of the tag appends one element, so wire order becomes list
            // order.
            case 10: {
              Basestation.Builder subBuilder = Basestation.newBuilder();
              input.readMessage(subBuilder, extensionRegistry);
              // buildPartial skips the initialization check, which would always pass for these
              // nested types.
              addBasestations(subBuilder.buildPartial());
              break;
            }
            case 18: {
              LocalizationData.Builder subBuilder = LocalizationData.newBuilder();
              input.readMessage(subBuilder, extensionRegistry);
              addLocalizationData(subBuilder.buildPartial());
              break;
            }
            case 26: {
              MapLocatorData.Builder subBuilder = MapLocatorData.newBuilder();
              input.readMessage(subBuilder, extensionRegistry);
              addVenueLocatorData(subBuilder.buildPartial());
              break;
            }
          }
        }
      }
      
      
      /**
       * An unmodifiable view of the list as it is now. While the list is empty, the next add
       * replaces the field, so a view taken earlier stays empty; take views after adding.
       */
      public java.util.List<Basestation> getBasestationsList() {
        return java.util.Collections.unmodifiableList(result.basestations_);
      }
      public int getBasestationsCount() {
        return result.getBasestationsCount();
      }
      public Basestation getBasestations(int index) {
        return result.getBasestations(index);
      }
      /**
       * The index must already exist. A builder with no basestations still holds the immutable
       * empty list, so any index fails.
       */
      public Builder setBasestations(int index, Basestation value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.basestations_.set(index, value);
        return this;
      }
      /**
       * Builds the nested builder at once, so that builder is spent after this call.
       */
      public Builder setBasestations(int index, Basestation.Builder builderForValue) {
        result.basestations_.set(index, builderForValue.build());
        return this;
      }
      /**
       * Rejects null before allocating. The ArrayList is created only on the first real add.
       */
      public Builder addBasestations(Basestation value) {
        if (value == null) {
          throw new NullPointerException();
        }
        if (result.basestations_.isEmpty()) {
          result.basestations_ = new java.util.ArrayList<Basestation>();
        }
        result.basestations_.add(value);
        return this;
      }
      public Builder addBasestations(Basestation.Builder builderForValue) {
        if (result.basestations_.isEmpty()) {
          result.basestations_ = new java.util.ArrayList<Basestation>();
        }
        result.basestations_.add(builderForValue.build());
        return this;
      }
      /**
       * The library's addAll appends each value to the list this builder owns, creating that list
       * first if none exists.
       */
      public Builder addAllBasestations(
          java.lang.Iterable<? extends Basestation> values) {
        if (result.basestations_.isEmpty()) {
          result.basestations_ = new java.util.ArrayList<Basestation>();
        }
        super.addAll(values, result.basestations_);
        return this;
      }
      /**
       * Puts back the shared empty list used at construction, so a cleared field encodes, sizes
       * and builds exactly like one never filled.
       */
      public Builder clearBasestations() {
        result.basestations_ = java.util.Collections.emptyList();
        return this;
      }
      
      public java.util.List<LocalizationData> getLocalizationDataList() {
        return java.util.Collections.unmodifiableList(result.localizationData_);
      }
      public int getLocalizationDataCount() {
        return result.getLocalizationDataCount();
      }
      public LocalizationData getLocalizationData(int index) {
        return result.getLocalizationData(index);
      }
      /**
       * Replaces an element already present. On an empty builder the list is still immutable, so
       * any index fails.
       */
      public Builder setLocalizationData(int index, LocalizationData value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.localizationData_.set(index, value);
        return this;
      }
      public Builder setLocalizationData(int index, LocalizationData.Builder builderForValue) {
        result.localizationData_.set(index, builderForValue.build());
        return this;
      }
      /**
       * Elements stay in the order they are added, and that order is kept when they are written.
       */
      public Builder addLocalizationData(LocalizationData value) {
        if (value == null) {
          throw new NullPointerException();
        }
        if (result.localizationData_.isEmpty()) {
          result.localizationData_ = new java.util.ArrayList<LocalizationData>();
        }
        result.localizationData_.add(value);
        return this;
      }
      public Builder addLocalizationData(LocalizationData.Builder builderForValue) {
        if (result.localizationData_.isEmpty()) {
          result.localizationData_ = new java.util.ArrayList<LocalizationData>();
        }
        result.localizationData_.add(builderForValue.build());
        return this;
      }
      /**
       * Allocates the backing ArrayList first if the field still holds the shared empty list, then
       * appends through the library's addAll.
       */
      public Builder addAllLocalizationData(
          java.lang.Iterable<? extends LocalizationData> values) {
        if (result.localizationData_.isEmpty()) {
          result.localizationData_ = new java.util.ArrayList<LocalizationData>();
        }
        super.addAll(values, result.localizationData_);
        return this;
      }
      public Builder clearLocalizationData() {
        result.localizationData_ = java.util.Collections.emptyList();
        return this;
      }
      
      /**
       * The same view rule as the basestation list: a view taken while the list is empty does not
       * see later adds.
       */
      public java.util.List<MapLocatorData> getVenueLocatorDataList() {
        return java.util.Collections.unmodifiableList(result.venueLocatorData_);
      }
      public int getVenueLocatorDataCount() {
        return result.getVenueLocatorDataCount();
      }
      public MapLocatorData getVenueLocatorData(int index) {
        return result.getVenueLocatorData(index);
      }
      public Builder setVenueLocatorData(int index, MapLocatorData value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.venueLocatorData_.set(index, value);
        return this;
      }
      public Builder setVenueLocatorData(int index, MapLocatorData.Builder builderForValue) {
        result.venueLocatorData_.set(index, builderForValue.build());
        return this;
      }
      /**
       * Null is rejected before the list is touched, so writeTo never meets a null element.
       */
      public Builder addVenueLocatorData(MapLocatorData value) {
        if (value == null) {
          throw new NullPointerException();
        }
        if (result.venueLocatorData_.isEmpty()) {
          result.venueLocatorData_ = new java.util.ArrayList<MapLocatorData>();
        }
        result.venueLocatorData_.add(value);
        return this;
      }
      public Builder addVenueLocatorData(MapLocatorData.Builder builderForValue) {
        if (result.venueLocatorData_.isEmpty()) {
          result.venueLocatorData_ = new java.util.ArrayList<MapLocatorData>();
        }
        result.venueLocatorData_.add(builderForValue.build());
        return this;
      }
      /**
       * Appends in iteration order after any existing entries.
       */
      public Builder addAllVenueLocatorData(
          java.lang.Iterable<? extends MapLocatorData> values) {
        if (result.venueLocatorData_.isEmpty()) {
          result.venueLocatorData_ = new java.util.ArrayList<MapLocatorData>();
        }
        super.addAll(values, result.venueLocatorData_);
        return this;
      }
      /**
       * Restores the shared empty list, leaving nothing for buildPartial to wrap.
       */
      public Builder clearVenueLocatorData() {
        result.venueLocatorData_ = java.util.Collections.emptyList();
        return this;
      }
    }
    
    static {
      // The shared instance is assigned before anything else, and its lists stay the shared empty
      // list, so its getters return zero counts.
      defaultInstance = new FetchedLocatorData(true);
      FetchLocatorData.internalForceInit();
      defaultInstance.initFields();
    }
  }
  
  
  /**
   * Empty by design: any call makes the JVM initialize the outer class, and each nested static
   * block calls it before finishing its own default instance.
   */
  public static void internalForceInit() {}
}
