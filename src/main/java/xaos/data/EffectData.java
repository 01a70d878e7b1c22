/*
 * Holds one effect id and looks up its type in EffectRegistry on every hidesEquipment call. It
 * expects the id to be registered there.
 */
package xaos.data;

import xaos.effects.EffectRegistry;

/**
 * An effect that a living is under.
 */
public class EffectData {

	private final String effectId;

	public EffectData(String effectId) {
		this.effectId = effectId;
	}

	public String getEffectId() {
		return effectId;
	}

	public boolean hidesEquipment() {
		return EffectRegistry.getEffectType(effectId).hidesEquipment();
	}
}
