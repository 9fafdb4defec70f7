/*
 * Keeps the client's table of task records keyed by type id, decodes the task packets that
 * MessageBus routes here, and keeps map markers' status icons in step with that table.
 * handlePacket switches on the opcode and calls readers that fill UnitInfo entries in the shared
 * static tables tasks and taskById and in the activeIds array. Most cases then call refreshAll,
 * which recomputes each TaskNode's status and each group marker's highlight from the priorities of
 * the tasks they reference. The id arrays are never edited in place: appendId and removeId return
 * new arrays that callers assign back.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class TaskManager implements TaskHandler {
	/**
	 * Task records keyed by Integer type id; readTask inserts or updates them, and entries are
	 * removed by clearAll, by opcode 0x48 with priority -127, and by onProgress.
	 */
	public static Hashtable tasks = new Hashtable();
	/**
	 * Separate cache filled only by opcode 0x475 and read only by openTask; findTask never looks
	 * here.
	 */
	private static Hashtable taskById = new Hashtable();

	private static byte mode;
	/**
	 * May be null or empty, and getActiveTasks returns null in both cases.
	 */
	public static int[] activeIds = null;
	
	/**
	 * Registers for each opcode handlePacket has a case for, plus -0x46, which has no case there
	 * and falls to its default, while onEvent does handle it.
	 */
	public TaskManager() {
		MessageBus.registerHandler((short) 0x52, this);
		MessageBus.registerHandler((short) 0x54, this);
		MessageBus.registerHandler((short) 0x55, this);
		MessageBus.registerHandler((short) 0x57, this);
		MessageBus.registerHandler((short) 0x5F, this);
		MessageBus.registerHandler((short) 0x59, this);
		MessageBus.registerHandler((short) 0x48, this);
		MessageBus.registerHandler((short) 0x47, this);
		MessageBus.registerHandler((short) 0x475, this);
		MessageBus.registerHandler((short) -0x46, this);
	}

	/**
	 * Sprite-held prereqIds and unlockIds arrays are left untouched.
	 */
	public static void clearAll() {
		tasks.clear();
		taskById.clear();
		activeIds = null;
	}

	public final void handlePacket(final PacketReader reader) {
		int task_id;
		// Only the bulk list (0x52) and unknown opcodes clear this flag and so skip the final
		// refreshAll.
		boolean refresh = true;
		int count, idx;
		UnitInfo task;
		switch (reader.opcode) {
			case 0x52:
				// The count is a signed byte, so a negative value skips the loop.
				count = reader.readByte();
				for (idx = 0; idx < count; ++idx)
					readTask(reader);
				refresh = false;
				break;
			case 0x5F:
				removeTasks(reader);
				break;
			case 0x57:
				onProgress(reader);
				break;
			case 0x55:
				// Any exception while reading or applying is swallowed, so a short packet leaves
				// the task partly updated and still reaches refreshAll.
				try {
					int task_id1 = reader.readInt();
					byte progress = reader.readByte();
					int value = reader.readInt();
					byte status = reader.readByte();
					task = findTask(task_id1);
					if (task != null) {
						task.applyValue(progress, value, status);
						// Status -123 copies into priority, posts event -1200 and shows a message;
						// -121 copies into priority; any other status moves a task at -123 back to
						// -125, e.g. status 0 on a -123 task gives -125.
						if (status == -123) {
							task.priority = -123;
							MessageBus.enqueue(
									(short) -1200,
									new Integer(task.typeId));
							MainHud.addMessage("任务/Y0x00ff00"
									+ task.label + "y/已完成！");
						} else if (status == -121) {
							task.priority = status;
							MainHud.addMessage("任务[" + task.label + "]失败！");
						} else {
							if (task.priority == -123) {
								task.priority = -125;
							}
						}
					}
				} catch (Exception ex) {
				}
				break;
			case 0x59:
				mode = reader.readByte();
				break;
			case 0x54:
				task_id = reader.readInt();
				boolean accepted = reader.readByte() != 0;
				// On acceptance a task at -126 becomes -125 and its id joins activeIds; on refusal
				// event -1091 carries the raw id, because no record may exist.
				if (accepted) {
					UnitInfo acceptedTask;
					if ((acceptedTask = findTask(task_id)) != null) {
						if (acceptedTask.priority == -126) {
							acceptedTask.priority = -125;
						}

						activeIds = appendId(activeIds, task_id);
						MessageBus.enqueue((short) -1090,
								new Integer(acceptedTask.typeId));
					}
				} else {
					MessageBus.enqueue((short) -1091, new Integer(
							task_id));
				}
				break;
			case 0x48:
				task_id = reader.readInt();
				int nodeId = reader.readInt();
				byte newPriority = reader.readByte();
				TaskNode node;
				// Assumes the sprite with this code is a TaskNode. For a task not in the table,
				// only priority -126 records its id in prereqIds, and the break still leads to the
				// final refreshAll.
				if ((node = (TaskNode) SpriteManager.findSpriteByCode(nodeId)) != null) {
					if ((task = findTask(task_id)) == null) {
						if (newPriority == -126 && !containsId(task_id, node.prereqIds)) {
							node.prereqIds = appendId(node.prereqIds, task_id);
						}
						break;
					}
					task.priority = newPriority;
					// -127 drops the task from the table and from the node's prerequisites; any
					// other priority makes sure the id is listed there.
					if (task.priority == -127) {
						tasks.remove(new Integer(task_id));
						node.prereqIds = removeId(node.prereqIds, task_id);
					} else if (!containsId(task_id, node.prereqIds)) {
						node.prereqIds = appendId(node.prereqIds, task_id);
					}
					// Runs here and again after the switch, since refresh stays true.
					refreshAll();
				}
				break;
			case 0x47:
				updateNodes(reader);
				break;
			case 0x475:
				// Detail-only records go to taskById, not tasks, and are shown at once.
				UnitInfo unitinfo = readMoveTask(reader);
				taskById.put(
						new Integer(unitinfo.typeId),
						unitinfo);
				showTask(unitinfo);
				break;
			default:
				refresh = false;
				break;
		}

		if (refresh) {
			refreshAll();
		}

	}

	private static void showTask(UnitInfo task) {
		UIManager.addScreen(new QuestDetailScreen(task));
	}

	/**
	 * Uses the cached detail if present; otherwise sends request 0x474, and the 0x475 case caches
	 * and shows the reply when it arrives.
	 */
	public static void openTask(int typeid) {
		UnitInfo task = (UnitInfo) taskById.get(new Integer(typeid));
		if (task != null) {
			showTask(task);
		} else {
			Packet writer = Packet.obtain((short) 0x474);
			writer.writeInt(typeid);
			NetworkClient.send(writer);
		}
	}

	public static UnitInfo findTask(int typeid) {
		return (UnitInfo) tasks.get(new Integer(typeid));
	}

	/**
	 * Reads fields in wire order, so they must match the sender's layout. An existing entry is
	 * updated in place, so references held elsewhere see the new values. Two bytes after level are
	 * read and discarded.
	 */
	private UnitInfo readTask(final PacketReader packetreader) {
		int i = packetreader.readInt();
		Object obj;
		UnitInfo unitinfo;
		if ((obj = tasks.get(new Integer(i))) != null) {
			unitinfo = (UnitInfo) obj;
		} else {
			unitinfo = new UnitInfo();
			unitinfo.typeId = i;
		}
		unitinfo.label = packetreader.readString();
		unitinfo.iconName = packetreader.readString();
		unitinfo.description = packetreader.readString();
		unitinfo.extra = packetreader.readString();
		unitinfo.tip = packetreader.readString();
		unitinfo.price = packetreader.readInt();
		unitinfo.level = packetreader.readInt();
		packetreader.readByte();
		packetreader.readByte();
		unitinfo.weight = (short) packetreader.readByte();
		unitinfo.priority = packetreader.readByte();
		readHeader(packetreader, unitinfo);
		readRewards(packetreader, unitinfo);
		readTargets(packetreader, unitinfo);
		// the high bit marks a locked task, the low bits carry its state
		byte flags;
		// Example: flags 0x85 sets locked and state 5; flags 0x05 gives state 5 without touching
		// locked.
		if (((flags = packetreader.readByte()) & 0x80) != 0) {
			unitinfo.locked = true;
			unitinfo.state = (byte) (flags & 0x7f);
		} else {
			unitinfo.state = flags;
		}
		unitinfo.visible = packetreader.readByte() == 1;
		tasks.put(new Integer(unitinfo.typeId),
				unitinfo);
		return unitinfo;
	}

	/**
	 * A count of zero or less leaves effects as they were, so a reused entry keeps its old array.
	 */
	private static void readRewards(PacketReader pr, UnitInfo u) {
		byte b;
		if ((b = pr.readByte()) > 0) {
			u.effects = new RecordData[b];
			for (int i = 0; i < b; ++i) {
				RecordData r = new RecordData();
				r.type = pr.readByte();
				r.count = pr.readInt();
				r.id = pr.readInt();
				r.level = pr.readInt();
				r.text = pr.readString();
				r.description = pr.readString();
				u.effects[i] = r;
			}
		}
	}

	/**
	 * Uses a shorter layout than readTask (id, label, tip), then the same three sections in the
	 * same order.
	 */
	private UnitInfo readMoveTask(PacketReader pr) {
		UnitInfo unitinfo = new UnitInfo();
		unitinfo.typeId = pr.readInt();
		unitinfo.label = pr.readString();
		unitinfo.tip = pr.readString();
		readHeader(pr, unitinfo);
		readRewards(pr, unitinfo);
		readTargets(pr, unitinfo);
		return unitinfo;
	}

	private static void readTargets(PacketReader pr, UnitInfo u) {
		byte b;
		if ((b = pr.readByte()) > 0) {
			u.drops = new NamedValue[b];
			for (int i = 0; i < b; i++) {
				NamedValue n = new NamedValue();
				n.value = pr.readInt();
				String prefix = "";
				// A target whose value equals the task's level gets the first prefix; every other
				// target gets the second.
				if (u.level == n.value) {
					prefix += "交：";
				}
				if (prefix.length() == 0) {
					prefix = "目标：";
				}
				n.label = prefix + pr.readString();
				u.drops[i] = n;
			}
		}
	}

	/**
	 * Calls mergeIds even when no node matches, so the reader stays aligned with the next entry.
	 */
	private void updateNodes(final PacketReader packetreader) {
		int idx = packetreader.readByte();
		TaskNode taskmarker = null;
		for (int i = 0; i < idx; ++i) {
			int id = packetreader.readInt();
			taskmarker = (TaskNode) SpriteManager.findSpriteByCode(id);
			int[] prereq = mergeIds(packetreader, taskmarker,
					taskmarker == null ? null : taskmarker.prereqIds);
			int[] unlock = mergeIds(packetreader, taskmarker,
					taskmarker == null ? null : taskmarker.unlockIds);
			if (taskmarker != null) {
				taskmarker.prereqIds = prereq;
				taskmarker.unlockIds = unlock;
			}
		}

		refreshAll();
	}

	/**
	 * Count 0 returns ids unchanged. Otherwise the new ids are appended, e.g. [4,7] plus 9 and 12
	 * gives [4,7,9,12]. With no node, all ids are read and null is returned.
	 */
	private static int[] mergeIds(PacketReader pr, TaskNode node, int[] ids) {
		int count;
		if ((count = pr.readByte()) == 0) {
			return ids;
		} else {
			int filled = 0;
			int[] newids = null;
			if (node != null) {
				if (ids == null) {
					newids = new int[count];
				} else {
					newids = new int[(filled = ids.length) + count];
					System.arraycopy(ids, 0, newids, 0, filled);
				}
			}
			// ids are always consumed, even when there is no node to store them
			for (int id = 0; id < count; id++) {
				int taskid = pr.readInt();
				if (newids != null) {
					newids[filled++] = taskid;
				}
			}
			return newids;
		}
	}

	/**
	 * Reads a byte count of full task records and lists each in activeIds unless its priority is
	 * -122 or it is already listed.
	 */
	private void removeTasks(final PacketReader pr) {
		byte idx = pr.readByte();
		for (int i = 0; i < idx; ++i) {
			UnitInfo unitinfo = readTask(pr);
			// readTask always returns an entry, so the priority test and the duplicate test filter here.
			if (unitinfo != null && unitinfo.priority != -122
					&& !containsId(unitinfo.typeId, activeIds)) {
				activeIds = appendId(activeIds, unitinfo.typeId);
			}
		}
	}

	/**
	 * Result 1 applies the outcome by state: state 2 gives -126 and state 3 gives -122, both
	 * leaving activeIds. Any other state removes the task from the table and from Player.target's
	 * unlockIds, which assumes the target is a TaskNode. Link updates follow, each optionally
	 * followed by a full task record. Any other result only posts event -1093.
	 */
	private void onProgress(PacketReader pr) {
		int taskid = pr.readInt();
		UnitInfo unitinfo;
		byte b;
		if ((b = pr.readByte()) == 1) {
			Object obj;
			if ((obj = tasks.get(new Integer(taskid))) != null) {
				if ((unitinfo = (UnitInfo) obj).state == 2) {
					unitinfo.priority = -126;
					activeIds = removeId(activeIds, taskid);
				} else if (unitinfo.state == 3) {
					unitinfo.priority = -122;
					activeIds = removeId(activeIds, taskid);
				} else {
					unitinfo.priority = -122;
					tasks.remove(new Integer(taskid));
					((TaskNode) Player.target).unlockIds = removeId(
							((TaskNode) Player.target).unlockIds, taskid);
				}
			}

			MessageBus.enqueue((short) -1092,
					new Integer(taskid));
			b = pr.readByte();
			for (int idx = 0; idx < b; idx++) {
				int prereqNodeId = pr.readInt();
				int unlockNodeId = pr.readInt();
				int linkedTaskId = pr.readInt();
				updateNodeLinks(prereqNodeId, unlockNodeId, linkedTaskId);
				if (pr.readByte() == 1) {
					readTask(pr);
				}
			}
		} else {
			MessageBus.enqueue((short) -1093,
					new Integer(taskid));
		}

	}

	/**
	 * Checks only sprites with direction 2, which the TaskNode constructor sets. One node can
	 * match both ids and then gets the task in both lists; each changed node is refreshed at once.
	 */
	private static void updateNodeLinks(int prereqNodeId, int unlockNodeId, int taskId) {
		Drawable2 sprite = null;
		for (Enumeration elements = SpriteManager.sprites
				.elements(); elements.hasMoreElements();) {
			if ((sprite = (Drawable2) elements.nextElement()).direction == 2) {
				TaskNode node = (TaskNode) sprite;
				boolean changed = false;
				if (node.targetId == prereqNodeId) {
					node.prereqIds = appendId(node.prereqIds, taskId);
					changed = true;
				}

				if (node.targetId == unlockNodeId) {
					node.unlockIds = appendId(node.unlockIds, taskId);
					changed = true;
				}

				if (changed) {
					refreshNode(node);
				}
			}
		}

	}

	/**
	 * Keeps tasks at -121, -125 or -123 and skips ids missing from the table. Each task is
	 * inserted before the first element that ranks below it by compareTo, so the list descends and
	 * ties keep arrival order. When no task passes the filter the result is an empty array, not
	 * null.
	 */
	public static UnitInfo[] getActiveTasks() {
		if (activeIds == null) {
			return null;
		} else if (activeIds.length <= 0) {
			return null;
		} else {
			Vector<UnitInfo> vector = new Vector<UnitInfo>();
			for (int i = 0; i < activeIds.length; i++) {
				UnitInfo t = (UnitInfo) tasks.get(new Integer(
						activeIds[i]));
				if (t == null) {
					continue;
				}
				if (t.priority != -121
						&& t.priority != -125
						&& t.priority != -123) {
					continue;
				}
				int cnt = vector.size();
				int ii;
				for (ii = 0; ii < cnt; ii++) {
					UnitInfo ui = (UnitInfo) vector
							.elementAt(ii);

					if (ui.compareTo(t) < 0) {
						vector.insertElementAt(t, ii);
						break;
					}
				}
				if (ii == cnt) {
					vector.addElement(t);
				}
			}

			UnitInfo[] result = new UnitInfo[vector.size()];
			vector.copyInto(result);
			return result;
		}
	}

	/**
	 * Each item has three slots: weight in angle brackets, label, and colour-tagged status text.
	 * -123 and -121 have their own text; every other priority gets the third.
	 */
	public static StringSlots[] buildMenuItems(
			UnitInfo[] taskList) {
		if (taskList == null || taskList.length <= 0) {
			return null;
		}
		StringSlots[] result = new StringSlots[taskList.length];
		for (int i = 0; i < taskList.length; i++) {
			StringSlots ss = new StringSlots();
			ss.allocSlots(3);
			ss.setSlot(0, "<" + taskList[i].weight + ">");
			ss.setSlot(1, taskList[i].label);
			String status;
			byte state;
			switch (state = taskList[i].priority) {
				case -123:
					status = "/Y0x00ff00(完成)y/";
					break;
				case -121:
					status = "/Y0xff0000(失败)y/";
					break;
				default:
					status = "/Y0xffff00(未完)y/";
					break;
			}
			ss.setSlot(2, status);
			result[i] = ss;
		}
		return result;
	}

	/**
	 * Takes unlock tasks at -125 or -123 and prerequisite tasks at -126 from Player.target, which
	 * must be a TaskNode. Each is inserted into the caller's list before the first element it
	 * ranks above, or appended.
	 */
	public static void collectActive(Vector list) {
		Vector list2 = new Vector();
		TaskNode taskmarker = (TaskNode) Player.target;
		int[] ids;
		if ((ids = taskmarker.unlockIds) != null && ids.length > 0) {
			for (int idx = 0; idx < ids.length; idx++) {
				UnitInfo unitinfo;
				if ((unitinfo = (UnitInfo) tasks
						.get(new Integer(ids[idx]))) != null) {
					switch (unitinfo.priority) {
						case -125:
						case -123:
							list2.addElement(unitinfo);
						default:
							break;
					}
				}
			}
		}
		if ((ids = taskmarker.prereqIds) != null && ids.length > 0) {
			for (int i = 0; i < ids.length; i++) {
				UnitInfo unitinfo1;
				if ((unitinfo1 = (UnitInfo) tasks
						.get(new Integer(ids[i]))) != null) {
					switch (unitinfo1.priority) {
						case -126:
							list2.addElement(unitinfo1);
					}
				}
			}

		}
		int cnt;
		int a;
		if ((a = list2.size()) > 0) {
			for (int i = 0; i < a; ++i) {
				cnt = list.size();
				int b;
				UnitInfo unitinfo1 = (UnitInfo) list2.elementAt(i);
				if (cnt == 0) {
					list.addElement(unitinfo1);
				}
				for (b = 0; b < cnt; ++b) {
					if (unitinfo1.compareTo((UnitInfo) list.elementAt(b)) > 0) {
						list.insertElementAt(unitinfo1, b);
						break;
					}

					// Reached on the last index with no insertion, so the task goes to the end.
					if (b == cnt - 1) {
						list.addElement(unitinfo1);
					}
				}

			}

		}
	}

	/**
	 * Only sends the request; no local state changes here.
	 */
	public static void sendFinish(int i) {
		Packet packetwriter = Packet.obtain((short) 0x53);
		packetwriter.writeInt(i);
		NetworkClient.send(packetwriter);
	}

	public static void sendChoose(UnitInfo u, int i) {
		Packet writer = Packet.obtain((short) 0x56);
		writer.writeInt(u.typeId);
		writer.writeByte(i);
		NetworkClient.send(writer);
	}

	/**
	 * Updates local state without waiting for a reply: removes the id, sets -126, then refreshes
	 * the markers.
	 */
	public static void sendAbandon(UnitInfo u) {
		Packet packetwriter = Packet.obtain((short) 0x5C);
		packetwriter.writeInt(u.typeId);
		NetworkClient.send(packetwriter);
		activeIds = removeId(activeIds, u.typeId);
		u.priority = -126;
		refreshAll();
	}

	/**
	 * Sprites with direction 3 are treated as ActorSprite groups; other TaskNode instances get
	 * refreshNode.
	 */
	private static void refreshAll() {
		for (Enumeration elements = SpriteManager.sprites
				.elements(); elements.hasMoreElements();) {
			Drawable2 sprite;
			if ((sprite = (Drawable2) elements.nextElement()).direction == 3) {
				refreshGroup((ActorSprite) sprite);
			} else if (sprite instanceof TaskNode) {
				TaskNode taskmarker = (TaskNode) sprite;
				refreshNode(taskmarker);
			}
		}
	}

	/**
	 * Highlighted when offsets is null or any listed task is at -125. An unhighlighted marker that
	 * is the player's target stops being the target.
	 */
	public static void refreshGroup(ActorSprite monstermarker) {
		monstermarker.highlighted = false;
		if (monstermarker.offsets == null) {
			monstermarker.highlighted = true;
			return;
		}
		int i = monstermarker.offsets.length;
		for (int idx = 0; idx < i; idx++) {
			UnitInfo unitinfo;
			if ((unitinfo = (UnitInfo) tasks
					.get(new Integer(monstermarker.offsets[idx]))) != null) {
				if (unitinfo.priority == -125) {
					monstermarker.highlighted = true;
					break;
				}
			}
		}

		if (!monstermarker.highlighted) {
			if (Player.target == monstermarker) {
				Player.target = null;
			}
		}
	}

	/**
	 * Unlock tasks rank first: -123 gives status 6 and stops, -125 gives 5. Example: unlocks at
	 * -125 then -123 give 5, then 6. Only if neither is found, prerequisites not in activeIds are
	 * checked: a missing record or a -126 task in a state other than 2 or 3 gives 3 and stops; a
	 * -126 task in state 2 or 3 gives 4 and continues.
	 */
	public static void refreshNode(TaskNode taskmarker) {
		UnitInfo unitinfo;
		int[] ids;
		taskmarker.status = -1;
		taskmarker.statusIcon = -1;
		if ((ids = taskmarker.unlockIds) != null
				&& ids.length > 0) {
			for (int idx = 0; idx < ids.length; idx++) {
				Object obj;
				if ((obj = tasks.get(new Integer(
						ids[idx]))) != null) {
					if ((unitinfo = (UnitInfo) obj).priority == -123) {
						if (taskmarker.status < 6) {
							taskmarker.status = 6;
							taskmarker.statusIcon = 26;
							break;
						}
					} else if (unitinfo.priority == -125) {
						if (taskmarker.status < 5) {
							taskmarker.status = 5;
							taskmarker.statusIcon = 27;
						}
					}
				}
			}
		}

		if ((ids = taskmarker.prereqIds) != null
				&& ids.length > 0) {
			if (taskmarker.status < 0) {
				for (int idx = 0; idx < ids.length; idx++) {
					if (!containsId(ids[idx], activeIds)) {
						if ((unitinfo = (UnitInfo) tasks
								.get(new Integer(ids[idx]))) == null) {
							taskmarker.status = 3;
							taskmarker.statusIcon = 28;
							break;
						}

						if (unitinfo.priority == -126) {
							if (unitinfo.state == 3
									|| unitinfo.state == 2) {
								taskmarker.status = 4;
								taskmarker.statusIcon = 29;
							} else {
								taskmarker.status = 3;
								taskmarker.statusIcon = 28;
								break;
							}
						}

						if (unitinfo.priority == -127) {
							// Resets status only; statusIcon keeps any value set earlier in this
							// loop.
							taskmarker.status = -1;
						}
					}
				}

			}
		}
	}

	/**
	 * For a -125 task, keeps targets whose value differs from price and level; otherwise keeps
	 * targets equal to level. If none are kept, only drops[0] is examined into one slot. Example:
	 * level 5, inactive, values [3,7] gives values [0] and labels [null].
	 */
	public static RouteMenu buildSelection(UnitInfo task, Widget2 header) {
		if (task == null) {
			return null;
		}
		NamedValue[] drops = task.drops;
		if (drops == null) {
			return null;
		}
		int count = drops.length;
		int capacity = 0;
		int matchActive = ((task.priority == -125) ? 1
				: 0);
		for (int i = 0; i < count; i++) {
			int value = drops[i].value;
			if (matchActive != 0) {
				if (value != task.price && value != task.level) {
					capacity++;
				}
			} else {
				if (value == task.level) {
					capacity++;
				}
			}
		}
		boolean fallback = capacity == 0;
		if (fallback) {
			capacity = count = 1;
		}
		int[] values = new int[capacity];
		String[] labels = new String[capacity];
		int dst = 0;
		for (int src = 0; src < count; src++) {
			int value = drops[src].value;
			if (fallback) {
				if (value == task.level) {
					values[dst] = value;
					labels[dst] = drops[src].label;
					break;
				}
			} else if (matchActive != 0) {
				if (value != task.price && value != task.level) {
					values[dst] = value;
					labels[dst++] = drops[src].label;
				}
			} else if (value == task.level) {
				values[dst] = value;
				labels[dst++] = drops[src].label;
			}
		}
		return new RouteMenu(values, labels, header);
	}

	private static boolean containsId(int i, int[] ids) {
		if (ids == null) {
			return false;
		}
		for (int j = 0; j < ids.length; j++) {
			if (ids[j] == i) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Clearing requirements first makes readSlots assign the first list to requirements and the
	 * second to costs.
	 */
	private void readHeader(PacketReader pr, UnitInfo u) {
		u.cooldown = pr.readInt();
		u.duration = pr.readInt();
		u.requirements = null;
		byte len1 = pr.readByte();
		readSlots(pr, u, len1);
		byte len2 = pr.readByte();
		readSlots(pr, u, len2);
	}

	/**
	 * Each entry ends with a string that is read and discarded.
	 */
	private void readSlots(PacketReader pr, UnitInfo u, byte len) {
		ItemData[] values = UnitInfo.EMPTY;
		if (len > 0) {
			values = new ItemData[len];
			for (int idx = 0; idx < values.length; idx++) {
				ItemData i = new ItemData();
				i.level = pr.readByte();
				i.quality = pr.readByte();
				i.star = pr.readByte();
				i.amount = pr.readInt();
				i.id = pr.readInt();
				i.kind = pr.readByte();
				pr.readString();
				values[idx] = i;
			}
		}
		if (u.requirements == null) {
			u.requirements = values;
		} else {
			u.costs = values;
		}
	}

	/**
	 * Null gives an empty array. Every occurrence is removed by counting and then copying, e.g.
	 * [3,5,3] without 3 gives [5].
	 */
	public static int[] removeId(int[] ids, int idx) {
		if (ids == null) {
			return new int[0];
		}
		int i = 0;
		for (int j : ids) {
			if (j != idx) {
				i++;
			}
		}
		int[] result = new int[i];
		int j = 0;
		for (int resultidx : ids) {
			if (resultidx != idx) {
				result[j++] = resultidx;
			}

		}
		return result;
	}

	/**
	 * Always returns a new array one longer and adds the id even if it is already present.
	 */
	private static int[] appendId(int[] ids, int id) {
		if (ids == null) {
			return new int[] { id };
		}
		int[] result = new int[ids.length + 1];
		for (int i = 0; i < ids.length; i++) {
			result[i] = ids[i];
		}
		result[result.length - 1] = id;
		return result;
	}

	/**
	 * Steps 0 to 3 index requirements, and 4 and up index costs minus 4, so 5 gives costs[1].
	 * Out-of-range steps give null, but both arrays must be non-null.
	 */
	public static ItemData getStep(UnitInfo u, int stepidx) {
		if (stepidx < 0) {
			return null;
		}
		if (u == null) {
			return null;
		}
		ItemData data = null;
		if (stepidx < 4) {
			if (stepidx < u.requirements.length) {
				data = u.requirements[stepidx];
			}
		} else {
			if (stepidx - 4 < u.costs.length) {
				data = u.costs[stepidx - 4];
			}
		}
		return data;
	}

	/**
	 * Shows a popup text on the player's panel only when a player exists.
	 */
	public final void onEvent(int event, Object data) {
		switch (event) {
			case -0x46:
				if (Player.instance != null) {
					Player.instance.panel.spawnDefaultEffect("找不到路径");
				}
				break;
			default:
				break;
		}
	}
	
}
