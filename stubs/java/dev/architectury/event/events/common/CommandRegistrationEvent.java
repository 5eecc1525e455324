// Stand-in for the Architectury API's CommandRegistrationEvent: fills the server's dispatcher. The
// registry access and environment are not used by the stand-in host.
package dev.architectury.event.events.common;

import com.mojang.brigadier.CommandDispatcher;
import dev.architectury.event.Event;
import net.minecraft.class_2168;

public interface CommandRegistrationEvent {
    Event<CommandRegistrationEvent> EVENT = new Event<>(CommandRegistrationEvent.class);

    void register(CommandDispatcher<class_2168> dispatcher, Object registry, Object selection);
}
