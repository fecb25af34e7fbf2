package io.github.zaldato.krafter.world.chunk.terrain
