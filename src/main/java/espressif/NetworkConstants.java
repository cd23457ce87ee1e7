package espressif;

public final class NetworkConstants {
    private NetworkConstants() {
    }

    public static void registerAllExtensions(
            com.google.protobuf.ExtensionRegistryLite registry) {
    }

    public interface ThreadAttachStateOrBuilder extends
            com.google.protobuf.MessageLiteOrBuilder {

        /**
         * uint32 pan_id = 1;
         * @return The panId.
         */
        int getPanId();

        /**
         * bytes ext_pan_id = 2;
         * @return The extPanId.
         */
        com.google.protobuf.ByteString getExtPanId();

        /**
         * uint32 channel = 3;
         * @return The channel.
         */
        int getChannel();

        /**
         * string name = 4;
         * @return The name.
         */
        String getName();
        /**
         * string name = 4;
         * @return The bytes for name.
         */
        com.google.protobuf.ByteString
        getNameBytes();
    }

    public enum ThreadNetworkState implements com.google.protobuf.Internal.EnumLite {
        Attached(0),
        Attaching(1),
        Dettached(2),
        AttachingFailed(3),
        UNRECOGNIZED(-1);


        public static final int Attached_VALUE = 0;


        public static final int Attaching_VALUE = 1;


        public static final int Dettached_VALUE = 2;


        public static final int AttachingFailed_VALUE = 3;


        public final int getNumber() {
            if (this == UNRECOGNIZED) {
                throw new IllegalArgumentException(
                        "Can't get the number of an unknown enum value.");
            }
            return value;
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @Deprecated
        public static ThreadNetworkState valueOf(int value) {
            return forNumber(value);
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         */
        public static ThreadNetworkState forNumber(int value) {
            switch (value) {
                case 0: return Attached;
                case 1: return Attaching;
                case 2: return Dettached;
                case 3: return AttachingFailed;
                default: return null;
            }
        }

        public static com.google.protobuf.Internal.EnumLiteMap<ThreadNetworkState>
        internalGetValueMap() {
            return internalValueMap;
        }
        private static final com.google.protobuf.Internal.EnumLiteMap<
                ThreadNetworkState> internalValueMap =
                new com.google.protobuf.Internal.EnumLiteMap<ThreadNetworkState>() {
                    public ThreadNetworkState findValueByNumber(int number) {
                        return ThreadNetworkState.forNumber(number);
                    }
                };

        public static com.google.protobuf.Internal.EnumVerifier
        internalGetVerifier() {
            return ThreadNetworkStateVerifier.INSTANCE;
        }

        private static final class ThreadNetworkStateVerifier implements
                com.google.protobuf.Internal.EnumVerifier {
            static final com.google.protobuf.Internal.EnumVerifier
                    INSTANCE = new ThreadNetworkStateVerifier();
            @Override
            public boolean isInRange(int number) {
                return ThreadNetworkState.forNumber(number) != null;
            }
        }

        private final int value;

        ThreadNetworkState(int value) {
            this.value = value;
        }
    }

    public enum ThreadAttachFailedReason implements com.google.protobuf.Internal.EnumLite {
        DatasetInvalid(0),
        ThreadNetworkNotFound(1),
        UNRECOGNIZED(-1);


        public static final int DatasetInvalid_VALUE = 0;


        public static final int ThreadNetworkNotFound_VALUE = 1;


        public final int getNumber() {
            if (this == UNRECOGNIZED) {
                throw new IllegalArgumentException(
                        "Can't get the number of an unknown enum value.");
            }
            return value;
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @Deprecated
        public static ThreadAttachFailedReason valueOf(int value) {
            return forNumber(value);
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         */
        public static ThreadAttachFailedReason forNumber(int value) {
            switch (value) {
                case 0: return DatasetInvalid;
                case 1: return ThreadNetworkNotFound;
                default: return null;
            }
        }

        public static com.google.protobuf.Internal.EnumLiteMap<ThreadAttachFailedReason>
        internalGetValueMap() {
            return internalValueMap;
        }
        private static final com.google.protobuf.Internal.EnumLiteMap<
                ThreadAttachFailedReason> internalValueMap =
                new com.google.protobuf.Internal.EnumLiteMap<ThreadAttachFailedReason>() {
                    public ThreadAttachFailedReason findValueByNumber(int number) {
                        return ThreadAttachFailedReason.forNumber(number);
                    }
                };

        public static com.google.protobuf.Internal.EnumVerifier
        internalGetVerifier() {
            return ThreadAttachFailedReasonVerifier.INSTANCE;
        }

        private static final class ThreadAttachFailedReasonVerifier
                implements com.google.protobuf.Internal.EnumVerifier {
            static final com.google.protobuf.Internal.EnumVerifier
                    INSTANCE = new ThreadAttachFailedReasonVerifier();
            @Override
            public boolean isInRange(int number) {
                return ThreadAttachFailedReason.forNumber(number) != null;
            }
        }

        private final int value;

        ThreadAttachFailedReason(int value) {
            this.value = value;
        }
    }

    ;


    public enum WifiStationState implements com.google.protobuf.Internal.EnumLite {
        Connected(0),
        Connecting(1),
        Disconnected(2),
        ConnectionFailed(3),
        UNRECOGNIZED(-1);


        public static final int Connected_VALUE = 0;


        public static final int Connecting_VALUE = 1;


        public static final int Disconnected_VALUE = 2;


        public static final int ConnectionFailed_VALUE = 3;


        public final int getNumber() {
            if (this == UNRECOGNIZED) {
                throw new IllegalArgumentException(
                        "Can't get the number of an unknown enum value.");
            }
            return value;
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @Deprecated
        public static WifiStationState valueOf(int value) {
            return forNumber(value);
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         */
        public static WifiStationState forNumber(int value) {
            switch (value) {
                case 0: return Connected;
                case 1: return Connecting;
                case 2: return Disconnected;
                case 3: return ConnectionFailed;
                default: return null;
            }
        }

        public static com.google.protobuf.Internal.EnumLiteMap<WifiStationState>
        internalGetValueMap() {
            return internalValueMap;
        }
        private static final com.google.protobuf.Internal.EnumLiteMap<
                WifiStationState> internalValueMap =
                new com.google.protobuf.Internal.EnumLiteMap<WifiStationState>() {
                    public WifiStationState findValueByNumber(int number) {
                        return WifiStationState.forNumber(number);
                    }
                };

        public static com.google.protobuf.Internal.EnumVerifier
        internalGetVerifier() {
            return WifiStationStateVerifier.INSTANCE;
        }

        private static final class WifiStationStateVerifier
                implements com.google.protobuf.Internal.EnumVerifier {
            static final com.google.protobuf.Internal.EnumVerifier
                    INSTANCE = new WifiStationStateVerifier();
            @Override
            public boolean isInRange(int number) {
                return WifiStationState.forNumber(number) != null;
            }
        }

        private final int value;

        WifiStationState(int value) {
            this.value = value;
        }
    }

    public enum WifiAuthMode implements com.google.protobuf.Internal.EnumLite {
        Open(0),
        WEP(1),
        WPA_PSK(2),
        WPA2_PSK(3),
        WPA_WPA2_PSK(4),
        WPA2_ENTERPRISE(5),
        WPA3_PSK(6),
        WPA2_WPA3_PSK(7),
        UNRECOGNIZED(-1);


        public static final int Open_VALUE = 0;


        public static final int WEP_VALUE = 1;


        public static final int WPA_PSK_VALUE = 2;


        public static final int WPA2_PSK_VALUE = 3;


        public static final int WPA_WPA2_PSK_VALUE = 4;


        public static final int WPA2_ENTERPRISE_VALUE = 5;


        public static final int WPA3_PSK_VALUE = 6;


        public static final int WPA2_WPA3_PSK_VALUE = 7;


        public final int getNumber() {
            if (this == UNRECOGNIZED) {
                throw new IllegalArgumentException(
                        "Can't get the number of an unknown enum value.");
            }
            return value;
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @Deprecated
        public static WifiAuthMode valueOf(int value) {
            return forNumber(value);
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         */
        public static WifiAuthMode forNumber(int value) {
            switch (value) {
                case 0: return Open;
                case 1: return WEP;
                case 2: return WPA_PSK;
                case 3: return WPA2_PSK;
                case 4: return WPA_WPA2_PSK;
                case 5: return WPA2_ENTERPRISE;
                case 6: return WPA3_PSK;
                case 7: return WPA2_WPA3_PSK;
                default: return null;
            }
        }

        public static com.google.protobuf.Internal.EnumLiteMap<WifiAuthMode>
        internalGetValueMap() {
            return internalValueMap;
        }
        private static final com.google.protobuf.Internal.EnumLiteMap<
                WifiAuthMode> internalValueMap =
                new com.google.protobuf.Internal.EnumLiteMap<WifiAuthMode>() {
                    public WifiAuthMode findValueByNumber(int number) {
                        return WifiAuthMode.forNumber(number);
                    }
                };

        public static com.google.protobuf.Internal.EnumVerifier
        internalGetVerifier() {
            return WifiAuthModeVerifier.INSTANCE;
        }

        private static final class WifiAuthModeVerifier implements
                com.google.protobuf.Internal.EnumVerifier {
            static final com.google.protobuf.Internal.EnumVerifier
                    INSTANCE = new WifiAuthModeVerifier();
            @Override
            public boolean isInRange(int number) {
                return WifiAuthMode.forNumber(number) != null;
            }
        }

        private final int value;

        WifiAuthMode(int value) {
            this.value = value;
        }
    }

    public interface WifiConnectedStateOrBuilder extends
            com.google.protobuf.MessageLiteOrBuilder {

        /**
         * string ip4_addr = 1;
         * @return The ip4Addr.
         */
        String getIp4Addr();
        /**
         * string ip4_addr = 1;
         * @return The bytes for ip4Addr.
         */
        com.google.protobuf.ByteString
        getIp4AddrBytes();

        /**
         * WifiAuthMode auth_mode = 2;
         * @return The enum numeric value on the wire for authMode.
         */
        int getAuthModeValue();
        /**
         * WifiAuthMode auth_mode = 2;
         * @return The authMode.
         */
        WifiAuthMode getAuthMode();

        /**
         * bytes ssid = 3;
         * @return The ssid.
         */
        com.google.protobuf.ByteString getSsid();

        /**
         * bytes bssid = 4;
         * @return The bssid.
         */
        com.google.protobuf.ByteString getBssid();

        /**
         * int32 channel = 5;
         * @return The channel.
         */
        int getChannel();
    }

    public enum WifiConnectFailedReason implements com.google.protobuf.Internal.EnumLite {
        AuthError(0),
        WifiNetworkNotFound(1),
        UNRECOGNIZED(-1);


        public static final int AuthError_VALUE = 0;


        public static final int WifiNetworkNotFound_VALUE = 1;


        public final int getNumber() {
            if (this == UNRECOGNIZED) {
                throw new IllegalArgumentException(
                        "Can't get the number of an unknown enum value.");
            }
            return value;
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @Deprecated
        public static WifiConnectFailedReason valueOf(int value) {
            return forNumber(value);
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         */
        public static WifiConnectFailedReason forNumber(int value) {
            switch (value) {
                case 0: return AuthError;
                case 1: return WifiNetworkNotFound;
                default: return null;
            }
        }

        public static com.google.protobuf.Internal.EnumLiteMap<WifiConnectFailedReason>
        internalGetValueMap() {
            return internalValueMap;
        }
        private static final com.google.protobuf.Internal.EnumLiteMap<
                WifiConnectFailedReason> internalValueMap =
                new com.google.protobuf.Internal.EnumLiteMap<WifiConnectFailedReason>() {
                    public WifiConnectFailedReason findValueByNumber(int number) {
                        return WifiConnectFailedReason.forNumber(number);
                    }
                };

        public static com.google.protobuf.Internal.EnumVerifier
        internalGetVerifier() {
            return WifiConnectFailedReasonVerifier.INSTANCE;
        }

        private static final class WifiConnectFailedReasonVerifier
                implements com.google.protobuf.Internal.EnumVerifier {
            static final com.google.protobuf.Internal.EnumVerifier
                    INSTANCE = new WifiConnectFailedReasonVerifier();
            @Override
            public boolean isInRange(int number) {
                return WifiConnectFailedReason.forNumber(number) != null;
            }
        }

        private final int value;

        WifiConnectFailedReason(int value) {
            this.value = value;
        }
    }

    ;

    /**
     * Protobuf type {@code ThreadAttachState}
     */
    public static final class ThreadAttachState extends
            com.google.protobuf.GeneratedMessageLite<
                    ThreadAttachState, ThreadAttachState.Builder> implements
            ThreadAttachStateOrBuilder {
        private ThreadAttachState() {
            extPanId_ = com.google.protobuf.ByteString.EMPTY;
            name_ = "";
        }
        public static final int PAN_ID_FIELD_NUMBER = 1;
        private int panId_;
        /**
         * uint32 pan_id = 1;
         * @return The panId.
         */
        @Override
        public int getPanId() {
            return panId_;
        }
        /**
         * uint32 pan_id = 1;
         * @param value The panId to set.
         */
        private void setPanId(int value) {

            panId_ = value;
        }
        /**
         * uint32 pan_id = 1;
         */
        private void clearPanId() {

            panId_ = 0;
        }

        public static final int EXT_PAN_ID_FIELD_NUMBER = 2;
        private com.google.protobuf.ByteString extPanId_;
        /**
         * bytes ext_pan_id = 2;
         * @return The extPanId.
         */
        @Override
        public com.google.protobuf.ByteString getExtPanId() {
            return extPanId_;
        }
        /**
         * bytes ext_pan_id = 2;
         * @param value The extPanId to set.
         */
        private void setExtPanId(com.google.protobuf.ByteString value) {
            value.getClass();

            extPanId_ = value;
        }
        /**
         * bytes ext_pan_id = 2;
         */
        private void clearExtPanId() {

            extPanId_ = getDefaultInstance().getExtPanId();
        }

        public static final int CHANNEL_FIELD_NUMBER = 3;
        private int channel_;
        /**
         * uint32 channel = 3;
         * @return The channel.
         */
        @Override
        public int getChannel() {
            return channel_;
        }
        /**
         * uint32 channel = 3;
         * @param value The channel to set.
         */
        private void setChannel(int value) {

            channel_ = value;
        }
        /**
         * uint32 channel = 3;
         */
        private void clearChannel() {

            channel_ = 0;
        }

        public static final int NAME_FIELD_NUMBER = 4;
        private String name_;
        /**
         * string name = 4;
         * @return The name.
         */
        @Override
        public String getName() {
            return name_;
        }
        /**
         * string name = 4;
         * @return The bytes for name.
         */
        @Override
        public com.google.protobuf.ByteString
        getNameBytes() {
            return com.google.protobuf.ByteString.copyFromUtf8(name_);
        }
        /**
         * string name = 4;
         * @param value The name to set.
         */
        private void setName(
                String value) {
            value.getClass();

            name_ = value;
        }
        /**
         * string name = 4;
         */
        private void clearName() {

            name_ = getDefaultInstance().getName();
        }
        /**
         * string name = 4;
         * @param value The bytes for name to set.
         */
        private void setNameBytes(
                com.google.protobuf.ByteString value) {
            checkByteStringIsUtf8(value);
            name_ = value.toStringUtf8();

        }

        public static ThreadAttachState parseFrom(
                java.nio.ByteBuffer data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static ThreadAttachState parseFrom(
                java.nio.ByteBuffer data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static ThreadAttachState parseFrom(
                com.google.protobuf.ByteString data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static ThreadAttachState parseFrom(
                com.google.protobuf.ByteString data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static ThreadAttachState parseFrom(byte[] data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static ThreadAttachState parseFrom(
                byte[] data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static ThreadAttachState parseFrom(java.io.InputStream input)
                throws java.io.IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static ThreadAttachState parseFrom(
                java.io.InputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static ThreadAttachState parseDelimitedFrom(java.io.InputStream input)
                throws java.io.IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }
        public static ThreadAttachState parseDelimitedFrom(
                java.io.InputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static ThreadAttachState parseFrom(
                com.google.protobuf.CodedInputStream input)
                throws java.io.IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static ThreadAttachState parseFrom(
                com.google.protobuf.CodedInputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }
        public static Builder newBuilder(ThreadAttachState prototype) {
            return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        /**
         * Protobuf type {@code ThreadAttachState}
         */
        public static final class Builder extends
                com.google.protobuf.GeneratedMessageLite.Builder<
                        ThreadAttachState, Builder> implements
                ThreadAttachStateOrBuilder {
            // Construct using espressif.NetworkConstants.ThreadAttachState.newBuilder()
            private Builder() {
                super(DEFAULT_INSTANCE);
            }


            /**
             * uint32 pan_id = 1;
             * @return The panId.
             */
            @Override
            public int getPanId() {
                return instance.getPanId();
            }
            /**
             * uint32 pan_id = 1;
             * @param value The panId to set.
             * @return This builder for chaining.
             */
            public Builder setPanId(int value) {
                copyOnWrite();
                instance.setPanId(value);
                return this;
            }
            /**
             * uint32 pan_id = 1;
             * @return This builder for chaining.
             */
            public Builder clearPanId() {
                copyOnWrite();
                instance.clearPanId();
                return this;
            }

            /**
             * bytes ext_pan_id = 2;
             * @return The extPanId.
             */
            @Override
            public com.google.protobuf.ByteString getExtPanId() {
                return instance.getExtPanId();
            }
            /**
             * bytes ext_pan_id = 2;
             * @param value The extPanId to set.
             * @return This builder for chaining.
             */
            public Builder setExtPanId(com.google.protobuf.ByteString value) {
                copyOnWrite();
                instance.setExtPanId(value);
                return this;
            }
            /**
             * bytes ext_pan_id = 2;
             * @return This builder for chaining.
             */
            public Builder clearExtPanId() {
                copyOnWrite();
                instance.clearExtPanId();
                return this;
            }

            /**
             * uint32 channel = 3;
             * @return The channel.
             */
            @Override
            public int getChannel() {
                return instance.getChannel();
            }
            /**
             * uint32 channel = 3;
             * @param value The channel to set.
             * @return This builder for chaining.
             */
            public Builder setChannel(int value) {
                copyOnWrite();
                instance.setChannel(value);
                return this;
            }
            /**
             * uint32 channel = 3;
             * @return This builder for chaining.
             */
            public Builder clearChannel() {
                copyOnWrite();
                instance.clearChannel();
                return this;
            }

            /**
             * string name = 4;
             * @return The name.
             */
            @Override
            public String getName() {
                return instance.getName();
            }
            /**
             * string name = 4;
             * @return The bytes for name.
             */
            @Override
            public com.google.protobuf.ByteString
            getNameBytes() {
                return instance.getNameBytes();
            }
            /**
             * string name = 4;
             * @param value The name to set.
             * @return This builder for chaining.
             */
            public Builder setName(
                    String value) {
                copyOnWrite();
                instance.setName(value);
                return this;
            }
            /**
             * string name = 4;
             * @return This builder for chaining.
             */
            public Builder clearName() {
                copyOnWrite();
                instance.clearName();
                return this;
            }
            /**
             * string name = 4;
             * @param value The bytes for name to set.
             * @return This builder for chaining.
             */
            public Builder setNameBytes(
                    com.google.protobuf.ByteString value) {
                copyOnWrite();
                instance.setNameBytes(value);
                return this;
            }
        }
        @Override
        @SuppressWarnings({"unchecked", "fallthrough"})
        protected final Object dynamicMethod(
                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new ThreadAttachState();
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                case BUILD_MESSAGE_INFO: {
                    Object[] objects = new Object[] {
                            "panId_",
                            "extPanId_",
                            "channel_",
                            "name_",
                    };
                    String info =
                            "\u0000\u0004\u0000\u0000\u0001\u0004\u0004\u0000\u0000\u0000\u0001\u000b" +
                                    "\u0002\n\u0003\u000b\u0004\u0208";
                    return newMessageInfo(DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    com.google.protobuf.Parser<ThreadAttachState> parser = PARSER;
                    if (parser == null) {
                        synchronized (ThreadAttachState.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser =
                                        new DefaultInstanceBasedParser<ThreadAttachState>(
                                                DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                }
                case GET_MEMOIZED_IS_INITIALIZED: {
                    return (byte) 1;
                }
                case SET_MEMOIZED_IS_INITIALIZED: {
                    return null;
                }
            }
            throw new UnsupportedOperationException();
        }


        private static final ThreadAttachState DEFAULT_INSTANCE;
        static {
            ThreadAttachState defaultInstance = new ThreadAttachState();
            DEFAULT_INSTANCE = defaultInstance;
            com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
                    ThreadAttachState.class, defaultInstance);
        }

        public static ThreadAttachState getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        private static volatile com.google.protobuf.Parser<ThreadAttachState> PARSER;

        public static com.google.protobuf.Parser<ThreadAttachState> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }


    }
    /**
     * Protobuf type {@code WifiConnectedState}
     */
    public static final class WifiConnectedState extends
            com.google.protobuf.GeneratedMessageLite<
                    WifiConnectedState, WifiConnectedState.Builder> implements
            WifiConnectedStateOrBuilder {
        private WifiConnectedState() {
            ip4Addr_ = "";
            ssid_ = com.google.protobuf.ByteString.EMPTY;
            bssid_ = com.google.protobuf.ByteString.EMPTY;
        }
        public static final int IP4_ADDR_FIELD_NUMBER = 1;
        private String ip4Addr_;
        /**
         * string ip4_addr = 1;
         * @return The ip4Addr.
         */
        @Override
        public String getIp4Addr() {
            return ip4Addr_;
        }
        /**
         * string ip4_addr = 1;
         * @return The bytes for ip4Addr.
         */
        @Override
        public com.google.protobuf.ByteString
        getIp4AddrBytes() {
            return com.google.protobuf.ByteString.copyFromUtf8(ip4Addr_);
        }
        /**
         * string ip4_addr = 1;
         * @param value The ip4Addr to set.
         */
        private void setIp4Addr(
                String value) {
            value.getClass();

            ip4Addr_ = value;
        }
        /**
         * string ip4_addr = 1;
         */
        private void clearIp4Addr() {

            ip4Addr_ = getDefaultInstance().getIp4Addr();
        }
        /**
         * string ip4_addr = 1;
         * @param value The bytes for ip4Addr to set.
         */
        private void setIp4AddrBytes(
                com.google.protobuf.ByteString value) {
            checkByteStringIsUtf8(value);
            ip4Addr_ = value.toStringUtf8();

        }

        public static final int AUTH_MODE_FIELD_NUMBER = 2;
        private int authMode_;
        /**
         * WifiAuthMode auth_mode = 2;
         * @return The enum numeric value on the wire for authMode.
         */
        @Override
        public int getAuthModeValue() {
            return authMode_;
        }
        /**
         * WifiAuthMode auth_mode = 2;
         * @return The authMode.
         */
        @Override
        public WifiAuthMode getAuthMode() {
            WifiAuthMode result = WifiAuthMode.forNumber(authMode_);
            return result == null ? WifiAuthMode.UNRECOGNIZED : result;
        }
        /**
         * WifiAuthMode auth_mode = 2;
         * @param value The authMode to set.
         */
        private void setAuthModeValue(int value) {
            authMode_ = value;
        }
        /**
         * WifiAuthMode auth_mode = 2;
         * @param value The authMode to set.
         */
        private void setAuthMode(WifiAuthMode value) {
            authMode_ = value.getNumber();

        }
        /**
         * WifiAuthMode auth_mode = 2;
         */
        private void clearAuthMode() {

            authMode_ = 0;
        }

        public static final int SSID_FIELD_NUMBER = 3;
        private com.google.protobuf.ByteString ssid_;
        /**
         * bytes ssid = 3;
         * @return The ssid.
         */
        @Override
        public com.google.protobuf.ByteString getSsid() {
            return ssid_;
        }
        /**
         * bytes ssid = 3;
         * @param value The ssid to set.
         */
        private void setSsid(com.google.protobuf.ByteString value) {
            value.getClass();

            ssid_ = value;
        }
        /**
         * bytes ssid = 3;
         */
        private void clearSsid() {

            ssid_ = getDefaultInstance().getSsid();
        }

        public static final int BSSID_FIELD_NUMBER = 4;
        private com.google.protobuf.ByteString bssid_;
        /**
         * bytes bssid = 4;
         * @return The bssid.
         */
        @Override
        public com.google.protobuf.ByteString getBssid() {
            return bssid_;
        }
        /**
         * bytes bssid = 4;
         * @param value The bssid to set.
         */
        private void setBssid(com.google.protobuf.ByteString value) {
            value.getClass();

            bssid_ = value;
        }
        /**
         * bytes bssid = 4;
         */
        private void clearBssid() {

            bssid_ = getDefaultInstance().getBssid();
        }

        public static final int CHANNEL_FIELD_NUMBER = 5;
        private int channel_;
        /**
         * int32 channel = 5;
         * @return The channel.
         */
        @Override
        public int getChannel() {
            return channel_;
        }
        /**
         * int32 channel = 5;
         * @param value The channel to set.
         */
        private void setChannel(int value) {

            channel_ = value;
        }
        /**
         * int32 channel = 5;
         */
        private void clearChannel() {

            channel_ = 0;
        }

        public static WifiConnectedState parseFrom(
                java.nio.ByteBuffer data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static WifiConnectedState parseFrom(
                java.nio.ByteBuffer data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static WifiConnectedState parseFrom(
                com.google.protobuf.ByteString data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static WifiConnectedState parseFrom(
                com.google.protobuf.ByteString data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static WifiConnectedState parseFrom(byte[] data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static WifiConnectedState parseFrom(
                byte[] data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static WifiConnectedState parseFrom(java.io.InputStream input)
                throws java.io.IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static WifiConnectedState parseFrom(
                java.io.InputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static WifiConnectedState parseDelimitedFrom(java.io.InputStream input)
                throws java.io.IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }
        public static WifiConnectedState parseDelimitedFrom(
                java.io.InputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static WifiConnectedState parseFrom(
                com.google.protobuf.CodedInputStream input)
                throws java.io.IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static WifiConnectedState parseFrom(
                com.google.protobuf.CodedInputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }
        public static Builder newBuilder(WifiConnectedState prototype) {
            return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        /**
         * Protobuf type {@code WifiConnectedState}
         */
        public static final class Builder extends
                com.google.protobuf.GeneratedMessageLite.Builder<
                        WifiConnectedState, Builder> implements
                WifiConnectedStateOrBuilder {
            // Construct using espressif.NetworkConstants.WifiConnectedState.newBuilder()
            private Builder() {
                super(DEFAULT_INSTANCE);
            }


            /**
             * string ip4_addr = 1;
             * @return The ip4Addr.
             */
            @Override
            public String getIp4Addr() {
                return instance.getIp4Addr();
            }
            /**
             * string ip4_addr = 1;
             * @return The bytes for ip4Addr.
             */
            @Override
            public com.google.protobuf.ByteString
            getIp4AddrBytes() {
                return instance.getIp4AddrBytes();
            }
            /**
             * string ip4_addr = 1;
             * @param value The ip4Addr to set.
             * @return This builder for chaining.
             */
            public Builder setIp4Addr(
                    String value) {
                copyOnWrite();
                instance.setIp4Addr(value);
                return this;
            }
            /**
             * string ip4_addr = 1;
             * @return This builder for chaining.
             */
            public Builder clearIp4Addr() {
                copyOnWrite();
                instance.clearIp4Addr();
                return this;
            }
            /**
             * string ip4_addr = 1;
             * @param value The bytes for ip4Addr to set.
             * @return This builder for chaining.
             */
            public Builder setIp4AddrBytes(
                    com.google.protobuf.ByteString value) {
                copyOnWrite();
                instance.setIp4AddrBytes(value);
                return this;
            }

            /**
             * WifiAuthMode auth_mode = 2;
             * @return The enum numeric value on the wire for authMode.
             */
            @Override
            public int getAuthModeValue() {
                return instance.getAuthModeValue();
            }
            /**
             * WifiAuthMode auth_mode = 2;
             * @param value The enum numeric value on the wire for authMode to set.
             * @return This builder for chaining.
             */
            public Builder setAuthModeValue(int value) {
                copyOnWrite();
                instance.setAuthModeValue(value);
                return this;
            }
            /**
             * WifiAuthMode auth_mode = 2;
             * @return The authMode.
             */
            @Override
            public WifiAuthMode getAuthMode() {
                return instance.getAuthMode();
            }
            /**
             * WifiAuthMode auth_mode = 2;
             * @param value The authMode to set.
             * @return This builder for chaining.
             */
            public Builder setAuthMode(WifiAuthMode value) {
                copyOnWrite();
                instance.setAuthMode(value);
                return this;
            }
            /**
             * WifiAuthMode auth_mode = 2;
             * @return This builder for chaining.
             */
            public Builder clearAuthMode() {
                copyOnWrite();
                instance.clearAuthMode();
                return this;
            }

            /**
             * bytes ssid = 3;
             * @return The ssid.
             */
            @Override
            public com.google.protobuf.ByteString getSsid() {
                return instance.getSsid();
            }
            /**
             * bytes ssid = 3;
             * @param value The ssid to set.
             * @return This builder for chaining.
             */
            public Builder setSsid(com.google.protobuf.ByteString value) {
                copyOnWrite();
                instance.setSsid(value);
                return this;
            }
            /**
             * bytes ssid = 3;
             * @return This builder for chaining.
             */
            public Builder clearSsid() {
                copyOnWrite();
                instance.clearSsid();
                return this;
            }

            /**
             * bytes bssid = 4;
             * @return The bssid.
             */
            @Override
            public com.google.protobuf.ByteString getBssid() {
                return instance.getBssid();
            }
            /**
             * bytes bssid = 4;
             * @param value The bssid to set.
             * @return This builder for chaining.
             */
            public Builder setBssid(com.google.protobuf.ByteString value) {
                copyOnWrite();
                instance.setBssid(value);
                return this;
            }
            /**
             * bytes bssid = 4;
             * @return This builder for chaining.
             */
            public Builder clearBssid() {
                copyOnWrite();
                instance.clearBssid();
                return this;
            }

            /**
             * int32 channel = 5;
             * @return The channel.
             */
            @Override
            public int getChannel() {
                return instance.getChannel();
            }
            /**
             * int32 channel = 5;
             * @param value The channel to set.
             * @return This builder for chaining.
             */
            public Builder setChannel(int value) {
                copyOnWrite();
                instance.setChannel(value);
                return this;
            }
            /**
             * int32 channel = 5;
             * @return This builder for chaining.
             */
            public Builder clearChannel() {
                copyOnWrite();
                instance.clearChannel();
                return this;
            }
        }
        @Override
        @SuppressWarnings({"unchecked", "fallthrough"})
        protected final Object dynamicMethod(
                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new WifiConnectedState();
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                case BUILD_MESSAGE_INFO: {
                    Object[] objects = new Object[] {
                            "ip4Addr_",
                            "authMode_",
                            "ssid_",
                            "bssid_",
                            "channel_",
                    };
                    String info =
                            "\u0000\u0005\u0000\u0000\u0001\u0005\u0005\u0000\u0000\u0000\u0001\u0208" +
                                    "\u0002\f\u0003\n\u0004\n\u0005\u0004";
                    return newMessageInfo(DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    com.google.protobuf.Parser<WifiConnectedState> parser = PARSER;
                    if (parser == null) {
                        synchronized (WifiConnectedState.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser =
                                        new DefaultInstanceBasedParser<WifiConnectedState>(
                                                DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                }
                case GET_MEMOIZED_IS_INITIALIZED: {
                    return (byte) 1;
                }
                case SET_MEMOIZED_IS_INITIALIZED: {
                    return null;
                }
            }
            throw new UnsupportedOperationException();
        }


        private static final WifiConnectedState DEFAULT_INSTANCE;
        static {
            WifiConnectedState defaultInstance = new WifiConnectedState();
            DEFAULT_INSTANCE = defaultInstance;
            com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
                    WifiConnectedState.class, defaultInstance);
        }

        public static WifiConnectedState getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        private static volatile com.google.protobuf.Parser<WifiConnectedState> PARSER;

        public static com.google.protobuf.Parser<WifiConnectedState> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }


    }
}
