/*
 * Keeps the room numbers of two rooms, mine and other, plus which of them is active, in one
 * protobuf Update builder and pushes that state to native code. Each Info wraps a sub-builder of
 * allDataB and locks on the manager, so every setter and activate call edits the shared builder
 * under one monitor. Each then calls the synchronizer, which prints the whole builder as text and
 * passes it to JNIInterface.set. updateFromJni goes the other way: it parses text from native code
 * and applies it with pushing switched off, so the incoming state is not sent back.
 */
package jp.elbeza.pocketcolony.service.room;

import com.google.protobuf.TextFormat;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.proto.CDMRoomProto;

public class CDMRoomManager {
	public static final int KITCHEN_ROOM = 1;
	public static class Info {
		private Object lock;
		/**
		 * Both rooms start at KITCHEN_ROOM (1) for active and default; synchronize is not called
		 * here, so this starting state is not pushed until a later change.
		 */
		Info(CDMRoomProto.Info.Builder arg, JniSynchronizer synchronizer, Object lock) {
			this.lock = lock;
			infoB = arg;
			infoB.setActiveRoomNo(KITCHEN_ROOM);
			infoB.setDefaultRoomNo(KITCHEN_ROOM);
			this.synchronizer = synchronizer;
		}
		
		public int getActiveRoomNo() {
			synchronized (lock) {
				return infoB.getActiveRoomNo();
			}
		}
		public int getDefaultRoomNo() {
			synchronized (lock) {
				return infoB.getDefaultRoomNo();
			}
		}
		
		public void setActiveRoomNo(int arg) {
			synchronized (lock) {
				infoB.setActiveRoomNo(arg);
			}
			// Called outside the lock; synchronize takes the same monitor itself while it prints
			// the builder.
			synchronizer.synchronize();
		}
		public void setDefaultRoomNo(int arg) {
			synchronized (lock) {
				infoB.setDefaultRoomNo(arg);
			}
			synchronizer.synchronize();
		}
		
		private CDMRoomProto.Info.Builder infoB;
		private JniSynchronizer synchronizer;
	}
	
	interface JniSynchronizer {
		void synchronize();
	}
	
	public Info getMine() {
		return mine;
	}
	public Info getOther() {
		return other;
	}
	
	public Info getActive() {
		return active;
	}
	
	public void activateMine() {
		synchronized (this) {
			allDataB.setActive(CDMRoomProto.Type.Mine);
			active = mine;
		}
		synchronizer.synchronize();
	}
	
	public void activateOther() {
		synchronized (this) {
			allDataB.setActive(CDMRoomProto.Type.Other);
			active = other;
		}
		synchronizer.synchronize();
	}
	
	/**
	 * 初期化
	 */
	public CDMRoomManager() {
		CDMRoomProto.Info.Builder mine = allDataB.getMineBuilder();
		CDMRoomProto.Info.Builder other = allDataB.getOtherBuilder();
		// The synchronizer field and allDataB are initialized before this constructor body runs,
		// so both Info objects get a non-null synchronizer and sub-builders of the same allDataB.
		this.mine = new Info(mine, synchronizer, this);
		this.other = new Info(other, synchronizer, this);
		active = this.mine;
		allDataB.setActive(CDMRoomProto.Type.Mine);
	}
	
	public void updateFromJni(String protoText) {
		CDMRoomProto.Update.Builder updateState = CDMRoomProto.Update.newBuilder();
		try {
			TextFormat.merge(protoText, updateState);
			update(updateState);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private void update(CDMRoomProto.Update.Builder updateState) {
		// Each setter below calls synchronize, which returns early while this flag is set, so the
		// four updates send nothing to JNI.
		blockSynchronize = true;
		synchronized (this) {
			mine.setActiveRoomNo(updateState.getMine().getActiveRoomNo());
			mine.setDefaultRoomNo(updateState.getMine().getDefaultRoomNo());
			other.setActiveRoomNo(updateState.getOther().getActiveRoomNo());
			other.setDefaultRoomNo(updateState.getOther().getDefaultRoomNo());
			// Any value other than Mine is treated as Other.
			if(updateState.getActive() == CDMRoomProto.Type.Mine) {
				allDataB.setActive(CDMRoomProto.Type.Mine);
				active = mine;
			}
			else {
				allDataB.setActive(CDMRoomProto.Type.Other);
				active = other;
			}
		}
		blockSynchronize = false;
	}
	
	private boolean blockSynchronize = false;
	private JniSynchronizer synchronizer = new JniSynchronizer() {
		@Override
		public void synchronize() {
			if(blockSynchronize) {
				return;
			}
			String allDataStr;
			synchronized (CDMRoomManager.this) {
				allDataStr = TextFormat.printToString(allDataB);
			}
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_CDMROOM_UPDATE.value(), allDataStr);
		}
	};
	
	private CDMRoomProto.Update.Builder allDataB = CDMRoomProto.Update.newBuilder();
	private Info mine;
	private Info other;
	private Info active;
}
