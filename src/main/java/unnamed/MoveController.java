package unnamed;

/**
 * This class processes the movement logic and the pathfinding
 */
public final class MoveController implements TaskHandler {
    private static MoveController instance = new MoveController();
    private static short[] path;
    private static int[] pathX;
    private static int[] pathY;

    private int targetX = -1;

    private int targetY = -1;
    private static int targetId = -1;

    private static short pathIndex = -1;

    // Distance to the target at which the pending key is pressed; 0 disables it
    private static int moveMode;

    // Key pressed on arrival, or -1 for none
    private static byte pendingTarget = -1;

    // Target id of the last enter request
    private static int lastTarget;

    /**
     * Initializes the movement controller and registers it to the MessageBus for event processing.
     *
     * @throws RuntimeException if a `MoveController` instance already exists
     */
    private MoveController() {
        if (instance != null) {
            throw new RuntimeException("Lặp lại để tạo ra.");
        } else {
            MessageBus.registerHandler((short) 14, this);
            instance = this;
        }
    }

    /**
     * Resets the controller state and clears the current pathing and target information.
     *
     * If the singleton instance is unavailable, no action is taken. When a path exists, sets path index to -1,
     * clears the stored path, and sends packet 56 to the server.
     */
    public static void reset() {
        if (instance == null) {
            return;
        } else {
            instance.targetX = -1;
            instance.targetY = -1;
            if (path == null) {
                return;
            } else {
                pathIndex = -1;
                path = null;
                Packet packet;
                NetworkClient.send(packet = Packet.obtain((short) 56));
            }
        }
    }

    /**
     * Updates movement state and progresses the local player along the current path.
     *
     * Advances the player along the stored points, presses the pending key when close enough to the target,
     * continues with the next path point or stops when the path is done, and sends enter requests
     * for the queued map entries.
     */
    public static void update() {
        if (instance == null) {
            return;
        } else if (Player.instance != null && Player.instance.layer > 0) {
            if (instance.targetX >= 0 && instance.targetY >= 0) {
                boolean moved = advancePath(Player.instance);
                if (moved) {
                    Camera.updateCamera();
                    if (Player.questState == 3) {
                        Player.questState = 0;
                    }

                    Player.instance.sendPosition();
                    if (moveMode > 0 && GraphicUtil.approxDistance(Player.instance.posY, Player.instance.width, instance.targetX, instance.targetY) <= moveMode) {
                        KeyState.pressKey(pendingTarget);
                        pendingTarget = -1;
                        moveMode = 0;
                        instance.targetX = -1;
                        instance.targetY = -1;
                        MapOverlay.hintTimer = 18;
                    }
                } else {
                    if (path == null) {
                        if (pendingTarget >= 0) {
                            Player.instance.panel.spawnDefaultEffect("Mục tiêu quá xa");
                            pendingTarget = -1;
                        }

                        moveTo(0, (byte) -1, -1, -1);
                        return;
                    } else {
                        if (pathIndex >= 0 && pathIndex < path.length) {
                            moveTo(0, (byte) -1, path[pathIndex++], path[pathIndex++]);
                        } else {
                            reset();
                            moveTo(0, (byte) -1, -1, -1);
                            if (Player.target != null && Player.target.targetId == lastTarget) {
                                MainHud.getInstance().performAction();
                            }
                        }
                    }
                }
            } else if (pathY != null && pathX != null) {
                for (int i = 0; i < pathX.length; ++i) {
                    if (pathY[i] == Player.instance.mapId && pathX[i] > 0) {
                        sendEnterMap(pathX[i]);
                        pathX[i] = -1;
                        if (i == pathY.length - 1) {
                            pathY = null;
                            pathX = null;
                        }
                        break;
                    }
                }
            }

        } else {
            reset();
        }
    }

    /**
     * Moves the given MapMarker to its next queued point if movement is permitted.
     *
     * If the marker has queued points, one point is removed and its coordinates are used to set
     * the marker's `posY` and `width`. If the marker's direction is not 2 and the scene does not report
     * the point as walkable, all queued points are cleared and no move occurs.
     *
     * @param marker the MapMarker to advance along its queued points
     * @return `true` if the marker was moved to the next point, `false` otherwise
     */
    public static boolean advancePath(MapMarker marker) {
        boolean moved = false;
        if (marker.points != null && marker.points.size() > 0) {
            short[] point = (short[]) marker.points.elementAt(0);
            marker.points.removeElementAt(0);
            short x = point[0];
            short y = point[1];
            if (marker.direction == 2 || Camera.instance.scene.isWalkable(x, y)) {
                marker.posY = x;
                marker.width = y;
                moved = true;
            } else {
                marker.points.removeAllElements();
            }
        }

        return moved;
    }

    /**
     * Determines whether the controller has an active or pending movement target.
     *
     * @return `true` if a target X or Y is set (>= 0), `false` otherwise or if the controller instance is null.
     */
    public static boolean isMoving() {
        if (instance == null) {
            return false;
        } else {
            return instance.targetX >= 0 || instance.targetY >= 0;
        }
    }

    /**
     * Sends an enter request for the given target id.
     *
     * Clears the player's target, records the requested target id,
     * sends the player's current position, and transmits packet 13.
     *
     * @param id the id of the target to enter
     */
    public static void sendEnterMap(int id) {
        Player.instance.setTarget(null);
        targetId = id;
        Player.instance.sendPosition();

        Packet packet;
        (packet = Packet.obtain((short) 13)).writeInt(id);
        lastTarget = id;
        NetworkClient.send(packet);
    }

    public final void onEvent(int id, Object data) {
    }

    /**
     * Decodes a server packet containing a path and optional map entry data,
     * then starts moving along the decoded path.
     *
     * @param reader the incoming PacketReader positioned to read the packet payload
     */
    public final void handlePacket(PacketReader reader) {
        switch (reader.opcode) {
            case 14: {
                Player.questState = 0;
                short pointCount;
                short[] points = new short[(pointCount = reader.readShort()) << 1];
                short writeIndex = 0;

                short x;
                for (int i = 0; i < pointCount; ++i) {
                    x = reader.readShort();
                    short y = reader.readShort();
                    points[writeIndex++] = x;
                    points[writeIndex++] = y;
                }

                pathIndex = 0;
                moveTo(0, (byte) -1, points[pathIndex++], points[pathIndex++]);
                path = points;
                byte entryCount;
                if ((entryCount = reader.readByte()) > 0) {
                    pathY = new int[entryCount];
                    pathX = new int[entryCount];

                    for (x = 0; x < entryCount - 1; ++x) {
                        pathY[x] = reader.readInt();
                        pathX[x] = reader.readInt();
                    }

                    pathY[entryCount - 1] = reader.readInt();
                    pathX[entryCount - 1] = reader.readInt();
                }
                break;
            }
        }

    }

    /**
     * Checks the given door against the requested target id.
     *
     * @param door the door to compare against the internal target id
     * @return `true` if the instance has no positive targetX and targetY, or the door's targetId equals the internal targetId; `false` otherwise
     */
    public static boolean isAtTarget(DoorSprite door) {
        if (instance.targetX > 0 && instance.targetY > 0) {
            if (door.targetId == targetId) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Initiates movement toward the specified destination and updates movement state.
     *
     * @param stopDistance distance to the destination at which the pending key is pressed, 0 for none
     * @param key key pressed on arrival, negative for none
     * @param x Target X coordinate in map coordinates
     * @param y Target Y coordinate in map coordinates
     */
    public static void moveTo(int stopDistance, byte key, int x, int y) {
        while (true) {
            if (Player.instance == null) {
                return;
            }

            if (key >= 0) {
                Player.questState = 2;
            } else if (Player.questState != 2) {
                Player.questState = 0;
            }

            moveMode = stopDistance;
            pendingTarget = key;
            if (instance == null) {
                new MoveController();
            }

            if (instance.targetX != x || instance.targetY != y) {
                if (Player.instance == null || Player.instance.layer > 0) {
                    Player.cancelPending();
                    if (x < 0 && y < 0) {
                        if (key < 0 && Player.questState != 2) {
                            Player.questState = 0;
                        }

                        MapOverlay.hintTimer = 18;
                    } else {
                        if (Camera.instance == null || Camera.instance.scene == null) {
                            break;
                        }

                        if (!Camera.instance.scene.isWalkable(x, y)) {
                            Player.instance.panel.spawnDefaultEffect("Điểm đến Unreachable");
                            int noY = -1;
                            int noX = -1;
                            y = noY;
                            x = noX;
                            key = -1;
                            stopDistance = 0;
                            continue;
                        }
                    }
                    break;
                }
                return;
            }
            return;
        }

        instance.targetX = x;
        instance.targetY = y;
        Player.instance.setPosition2((short) x, (short) y);
    }
}
