package dev.dorravo.client.menu

import net.minecraft.resources.Identifier

/**
 * Particle atlas texture, resolved in the default minecraft namespace, not the mod's own.
 */
private val PARTICLE_ATLAS = Identifier.withDefaultNamespace("textures/atlas/particles.png")
