package unnamed;

// Handles two server messages:
//
//   0x00DC — a dialog or prompt request. Type 0 shows a dialog whose answer is
//     sent back (see onEvent); types 1/2 show a prompt, type 2 with a list of
//     options.
//
//   0x00E1 — a name, a byte and an int passed on to TeamManager.
public final class MessageHandler implements Callback, TaskHandler {
    // Register for both messages on construction.
    public MessageHandler() {
        // 220 is 0x00DC and 225 is 0x00E1.
        MessageBus.registerHandler((short) 220, this);
        MessageBus.registerHandler((short) 225, this);
    }

    // Parse a 0x00DC or 0x00E1 message and act on it.
    public final void handlePacket(PacketReader packet) {
        switch (packet.opcode) {
            case 220 :
                PacketReader reader = packet;
                MessageHandler handler = this;
                // The read order follows the message layout. A type other than 0, 1 or 2 is parsed
                // and then ignored.
                byte dialogType = reader.readByte();
                String bancheQuestName = reader.readString();
                String name = reader.readString();
                short targetId = reader.readShort();
                byte fromKey = reader.readByte();
                short timeoutSec = reader.readShort();
                switch (dialogType) {
                    case 0 : {
                        // The reply opcode travels as a boxed Short in target, and 40 routes the
                        // answer to case 40 of onEvent. The timeout is converted to ms: 30 seconds
                        // gives 30000.
                        UIManager.showDialogWithType(name,
                                (short) 40,
                                new Short(targetId),
                                handler,
                                fromKey,
                                timeoutSec * 1000);
                        break;
                    }
                    case 1 :
                    case 2 : {
                        PromptScreen prompt = new PromptScreen();
                        prompt.title = name;
                        prompt.targetId = targetId;
                        prompt.mode = fromKey;
                        prompt.timeoutSec = timeoutSec;
                        prompt.prompt = bancheQuestName;
                        prompt.kind = dialogType;
                        if (dialogType == 2) {
                            // The count is a signed byte. A value of 0, or 128 and up (read as
                            // negative), leaves options null and reads no strings.
                            int optionCount = reader.readByte();
                            if (optionCount > 0) {
                                prompt.options = new String[optionCount];
                                for (int i = 0; i < optionCount; i++) {
                                    prompt.options[i] = reader.readString();
                                }
                            }
                        }
                        UIManager.addScreen(prompt);
                        break;
                    }
                }
                break;

            case 225 :
                PacketReader reader2 = packet;
                String purchaserId = packet.readString();
                byte itemIndex = reader2.readByte();
                int cost = reader2.readInt();
                // Passed as a two-element array: item index first, then cost.
                TeamManager.promptShopPurchase(purchaserId, new int[] {
                        (int) itemIndex, cost });
                break;
        }
    }

    public final void onEvent(int sender, Object target) {
    }

    // Answer of a type 0 dialog: sends 1 or 0 with the opcode stored in target.
    public final void onEvent(boolean result, int sender, Object target) {
        switch (sender) {
            case 40 : {
                Short boardId = (Short) target;
                // The reply uses the opcode the server supplied and carries 1 for a true result, 0
                // otherwise.
                Packet ack = Packet.obtain(boardId
                        .shortValue());
                ack.writeByte(result ? 1 : 0);
                NetworkClient.send(ack);
                break;
            }
        }
    }
}
