/*
 * Declares the mod's sound events as public static handles, each produced by one call to sound().
 * That call hands Platform.register the sound-event registry, the key and a supplier that builds a
 * variable-range event located at TelneVio.id of the same key. All registrations run inside
 * ModSounds' static initialization, in declaration order, when the class is first initialized (for
 * example when any of its fields is first read); nothing here offers a separate init call. Other
 * code reaches a sound only through these public final fields.
 */
package com.telnevio.registry;

import com.telnevio.TelneVio;
import com.telnevio.platform.Platform;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;

/**
 * The mod's sound events. Each key (for example {@code "scp173.scrape"}) is registered
 * as a variable-range sound event under the mod's namespace.
 */
public final class ModSounds {
  /**
   * Registers one sound event under the mod's namespace and returns its handle. The name must be a
   * valid resource path: lowercase letters, digits, '.', '_', '-' or '/'. A name with capitals or
   * spaces fails when TelneVio.id builds the location. Clients look up the same key in the
   * namespace's sounds.json to find the audio files and subtitle, so a new or renamed key needs a
   * matching entry there. Without one, the event still exists but plays nothing.
   */
  private static RegEntry<SoundEvent> sound(String name) {
    // A supplier is passed instead of a finished SoundEvent, so the event is built when Platform
    // invokes the lambda, not at this call. The lambda captures the same name used as the registry
    // key and turns it into the event's location through TelneVio.id, so the key and the location
    // always match. For a variable-range event, vanilla computes the hearing range as 16 blocks at
    // volume 1.0 or lower and 16 times the volume above that. A sound played at volume 2.0
    // therefore reaches 32 blocks, and one at 0.5 still reaches 16.
    return Platform.register(Registries.SOUND_EVENT, name,
        () -> SoundEvent.createVariableRangeEvent(TelneVio.id(name)));
  }

  /**
   * These initializers run top to bottom during class initialization, so this group registers
   * first and the last field registers last. If sound() throws for any entry, the exception
   * escapes the static initializer. The first use of ModSounds then fails with
   * ExceptionInInitializerError, and later uses fail with NoClassDefFoundError. No handle in this
   * class is then usable, not even the ones declared before the bad entry.
   */
  public static final RegEntry<SoundEvent> SCP173_SCRAPE = sound("scp173.scrape");
  public static final RegEntry<SoundEvent> SCP173_SNAP = sound("scp173.snap");
  public static final RegEntry<SoundEvent> SCP173_STINGER = sound("scp173.stinger");

  /**
   * Most keys take the form prefix.event, and most field names are the key in upper case with the
   * dot turned into an underscore: "scp096.cry" becomes SCP096_CRY. The quoted string is what
   * reaches the registry and the client, so it is the thing to search for in sounds.json.
   */
  public static final RegEntry<SoundEvent> SCP096_CRY = sound("scp096.cry");
  public static final RegEntry<SoundEvent> SCP096_TRIGGER = sound("scp096.trigger");
  public static final RegEntry<SoundEvent> SCP096_SCREAM = sound("scp096.scream");
  public static final RegEntry<SoundEvent> SCP096_STEP = sound("scp096.step");
  public static final RegEntry<SoundEvent> SCP096_KILL = sound("scp096.kill");

  /**
   * Each call registers its own id, even where the event part repeats across groups.
   * "scp106.breath" here and "scp682.breath" further down are separate entries, and each needs its
   * own sounds.json mapping.
   */
  public static final RegEntry<SoundEvent> SCP106_LAUGH = sound("scp106.laugh");
  public static final RegEntry<SoundEvent> SCP106_BREATH = sound("scp106.breath");
  public static final RegEntry<SoundEvent> SCP106_EMERGE = sound("scp106.emerge");
  public static final RegEntry<SoundEvent> SCP106_CORRODE = sound("scp106.corrode");
  public static final RegEntry<SoundEvent> SCP106_GRAB = sound("scp106.grab");

  public static final RegEntry<SoundEvent> SCP939_VOICE = sound("scp939.voice");
  public static final RegEntry<SoundEvent> SCP939_GROWL = sound("scp939.growl");
  public static final RegEntry<SoundEvent> SCP939_ATTACK = sound("scp939.attack");
  public static final RegEntry<SoundEvent> SCP939_HURT = sound("scp939.hurt");
  public static final RegEntry<SoundEvent> SCP939_DEATH = sound("scp939.death");
  public static final RegEntry<SoundEvent> SCP939_STEP = sound("scp939.step");

  /**
   * The "scp049" group here and the "scp049_2" group just below are different key prefixes.
   * Editing one group's keys leaves the other's ids untouched.
   */
  public static final RegEntry<SoundEvent> SCP049_VOICE = sound("scp049.voice");
  public static final RegEntry<SoundEvent> SCP049_STEP = sound("scp049.step");
  public static final RegEntry<SoundEvent> SCP049_TOUCH = sound("scp049.touch");
  public static final RegEntry<SoundEvent> SCP049_SURGERY = sound("scp049.surgery");
  public static final RegEntry<SoundEvent> SCP049_HURT = sound("scp049.hurt");

  /**
   * The underscore belongs to the prefix itself. The field name therefore carries it as
   * SCP049_2_GROAN, and the first underscore in that name does not mark the dot.
   */
  public static final RegEntry<SoundEvent> SCP049_2_GROAN = sound("scp049_2.groan");
  public static final RegEntry<SoundEvent> SCP049_2_ATTACK = sound("scp049_2.attack");
  public static final RegEntry<SoundEvent> SCP049_2_HURT = sound("scp049_2.hurt");
  public static final RegEntry<SoundEvent> SCP049_2_DEATH = sound("scp049_2.death");

  public static final RegEntry<SoundEvent> SCP966_HUM = sound("scp966.hum");
  public static final RegEntry<SoundEvent> SCP966_ATTACK = sound("scp966.attack");
  public static final RegEntry<SoundEvent> SCP966_HURT = sound("scp966.hurt");

  public static final RegEntry<SoundEvent> SCP999_GIGGLE = sound("scp999.giggle");
  public static final RegEntry<SoundEvent> SCP999_SQUISH = sound("scp999.squish");

  public static final RegEntry<SoundEvent> SCP131_CHIRP = sound("scp131.chirp");
  public static final RegEntry<SoundEvent> SCP131_ROLL = sound("scp131.roll");

  public static final RegEntry<SoundEvent> SCP529_PURR = sound("scp529.purr");
  public static final RegEntry<SoundEvent> SCP529_MEOW = sound("scp529.meow");

  /**
   * This group has six entries, the largest single block near the top. Adding an entry anywhere in
   * the file only changes the position of that registration in the initialization order; no other
   * key shifts.
   */
  public static final RegEntry<SoundEvent> SCP682_ROAR = sound("scp682.roar");
  public static final RegEntry<SoundEvent> SCP682_BITE = sound("scp682.bite");
  public static final RegEntry<SoundEvent> SCP682_STEP = sound("scp682.step");
  public static final RegEntry<SoundEvent> SCP682_HURT = sound("scp682.hurt");
  public static final RegEntry<SoundEvent> SCP682_BREATH = sound("scp682.breath");
  public static final RegEntry<SoundEvent> SCP682_REGENERATE = sound("scp682.regenerate");

  public static final RegEntry<SoundEvent> SCP457_CRACKLE = sound("scp457.crackle");
  public static final RegEntry<SoundEvent> SCP457_ROAR = sound("scp457.roar");
  public static final RegEntry<SoundEvent> SCP457_WHOOSH = sound("scp457.whoosh");
  public static final RegEntry<SoundEvent> SCP457_HISS = sound("scp457.hiss");
  public static final RegEntry<SoundEvent> SCP457_DEATH = sound("scp457.death");

  /**
   * "scp1048" and "scp1048a" on the following lines are distinct prefixes, so sounds.json holds
   * two separate sets of keys.
   */
  public static final RegEntry<SoundEvent> SCP1048_SQUEAK = sound("scp1048.squeak");
  public static final RegEntry<SoundEvent> SCP1048_BUILD = sound("scp1048.build");
  public static final RegEntry<SoundEvent> SCP1048_GIGGLE = sound("scp1048.giggle");

  /**
   * The field name uses an upper-case A, but the key keeps it lower case. Writing
   * "scp1048A.scream" would put a capital into the location that TelneVio.id builds.
   */
  public static final RegEntry<SoundEvent> SCP1048A_SCREAM = sound("scp1048a.scream");
  public static final RegEntry<SoundEvent> SCP1048A_HURT = sound("scp1048a.hurt");
  public static final RegEntry<SoundEvent> SCP1048A_DEATH = sound("scp1048a.death");
  public static final RegEntry<SoundEvent> SCP1048A_BREATH = sound("scp1048a.breath");

  /**
   * Renaming a constant only changes Java references to it. Editing the quoted string changes the
   * registered id, and with it every sounds.json lookup for that sound.
   */
  public static final RegEntry<SoundEvent> STAFF_HURT = sound("staff.hurt");
  public static final RegEntry<SoundEvent> STAFF_DEATH = sound("staff.death");
  public static final RegEntry<SoundEvent> STAFF_RELOAD = sound("staff.reload");
  public static final RegEntry<SoundEvent> STAFF_WATCH173 = sound("staff.watch173");
  /**
   * Pistol, rifle and AK shots are three separate ids. GUN_RELOAD, E11_RELOAD and STAFF_RELOAD are
   * likewise three distinct reload events with no sharing between them.
   */
  public static final RegEntry<SoundEvent> GUN_PISTOL = sound("gun.pistol");
  public static final RegEntry<SoundEvent> GUN_RIFLE = sound("gun.rifle");
  public static final RegEntry<SoundEvent> GUN_AK = sound("gun.ak");
  public static final RegEntry<SoundEvent> GUN_RELOAD = sound("gun.reload");
  public static final RegEntry<SoundEvent> E11_SHOT = sound("e11.shot");
  public static final RegEntry<SoundEvent> E11_RELOAD = sound("e11.reload");

  public static final RegEntry<SoundEvent> DCLASS_PANIC = sound("dclass.panic");
  public static final RegEntry<SoundEvent> DCLASS_FOLLOW = sound("dclass.follow");
  public static final RegEntry<SoundEvent> DCLASS_STAY = sound("dclass.stay");
  public static final RegEntry<SoundEvent> RESEARCHER_PANIC = sound("researcher.panic");
  public static final RegEntry<SoundEvent> RESEARCHER_GIFT = sound("researcher.gift");
  public static final RegEntry<SoundEvent> RESEARCHER_TALK = sound("researcher.talk");

  public static final RegEntry<SoundEvent> GUARD_ALERT = sound("guard.alert");
  public static final RegEntry<SoundEvent> GUARD_IDLE = sound("guard.idle");
  public static final RegEntry<SoundEvent> MTF_ALERT = sound("mtf.alert");
  public static final RegEntry<SoundEvent> MTF_IDLE = sound("mtf.idle");
  public static final RegEntry<SoundEvent> CHAOS_ALERT = sound("chaos.alert");
  public static final RegEntry<SoundEvent> CHAOS_IDLE = sound("chaos.idle");
  /**
   * These two share the "breach" prefix with BREACH_ALARM, BREACH_ANNOUNCE and BREACH_END below.
   * Placing them in different blocks of the file affects only their registration order, not how
   * they group by key.
   */
  public static final RegEntry<SoundEvent> BREACH_MTF = sound("breach.mtf");
  public static final RegEntry<SoundEvent> BREACH_CHAOS = sound("breach.chaos");
  public static final RegEntry<SoundEvent> ACID_SIZZLE = sound("acid.sizzle");

  public static final RegEntry<SoundEvent> DOOR_OPEN = sound("door.open");
  public static final RegEntry<SoundEvent> DOOR_CLOSE = sound("door.close");
  public static final RegEntry<SoundEvent> DOOR_FORCED = sound("door.forced");
  public static final RegEntry<SoundEvent> KEYCARD_ACCEPT = sound("keycard.accept");
  public static final RegEntry<SoundEvent> KEYCARD_DENY = sound("keycard.deny");
  public static final RegEntry<SoundEvent> BREACH_ALARM = sound("breach.alarm");
  public static final RegEntry<SoundEvent> BREACH_ANNOUNCE = sound("breach.announce");
  public static final RegEntry<SoundEvent> BREACH_END = sound("breach.end");
  public static final RegEntry<SoundEvent> LIGHT_FLICKER = sound("light.flicker");
  public static final RegEntry<SoundEvent> LIGHT_BUZZ = sound("light.buzz");
  public static final RegEntry<SoundEvent> SANITY_WHISPER = sound("sanity.whisper");
  public static final RegEntry<SoundEvent> SANITY_FOOTSTEPS = sound("sanity.footsteps");
  public static final RegEntry<SoundEvent> SANITY_HEARTBEAT = sound("sanity.heartbeat");
  public static final RegEntry<SoundEvent> SANITY_BREATH = sound("sanity.breath");
  public static final RegEntry<SoundEvent> SANITY_KNOCK = sound("sanity.knock");
  public static final RegEntry<SoundEvent> SANITY_STING = sound("sanity.sting");
  public static final RegEntry<SoundEvent> AMBIENT_LAB = sound("ambient.lab");
  /**
   * Here the field name drops part of the key. FACILITY_CLANG registers "ambient.facility_clang",
   * so a search for "facility.clang" finds nothing. The same applies to every FACILITY_ constant
   * through FACILITY_VENT.
   */
  public static final RegEntry<SoundEvent> FACILITY_CLANG = sound("ambient.facility_clang");
  public static final RegEntry<SoundEvent> FACILITY_PIPE = sound("ambient.facility_pipe");
  public static final RegEntry<SoundEvent> FACILITY_DRIP = sound("ambient.facility_drip");
  public static final RegEntry<SoundEvent> FACILITY_STEPS = sound("ambient.facility_steps");
  public static final RegEntry<SoundEvent> FACILITY_SCREAM = sound("ambient.facility_scream");
  public static final RegEntry<SoundEvent> FACILITY_BUZZ = sound("ambient.facility_buzz");
  public static final RegEntry<SoundEvent> FACILITY_DOOR = sound("ambient.facility_door");
  public static final RegEntry<SoundEvent> FACILITY_VENT = sound("ambient.facility_vent");
  /**
   * AMBIENT_POCKET sits under the "ambient" prefix, while POCKET_ENTER and POCKET_EXIT use
   * "pocket". These are two different groups despite the shared word.
   */
  public static final RegEntry<SoundEvent> AMBIENT_POCKET = sound("ambient.pocket");
  public static final RegEntry<SoundEvent> POCKET_ENTER = sound("pocket.enter");
  public static final RegEntry<SoundEvent> POCKET_EXIT = sound("pocket.exit");

  public static final RegEntry<SoundEvent> GOGGLES_ON = sound("goggles.on");
  public static final RegEntry<SoundEvent> GOGGLES_OFF = sound("goggles.off");
  /**
   * SCP2521_TAKE, much further down, belongs to the same "scp2521" prefix. Entries of one prefix
   * need not sit together, because only the string decides the id.
   */
  public static final RegEntry<SoundEvent> SCP2521_WHISPER = sound("scp2521.whisper");
  public static final RegEntry<SoundEvent> SCP811_GURGLE = sound("scp811.gurgle");
  public static final RegEntry<SoundEvent> SCP811_SPIT = sound("scp811.spit");
  public static final RegEntry<SoundEvent> SCP811_HURT = sound("scp811.hurt");
  public static final RegEntry<SoundEvent> SCP811_DEATH = sound("scp811.death");
  public static final RegEntry<SoundEvent> SCP058_BEAT = sound("scp058.beat");
  public static final RegEntry<SoundEvent> SCP058_WHISPER = sound("scp058.whisper");
  public static final RegEntry<SoundEvent> SCP058_STING = sound("scp058.sting");
  public static final RegEntry<SoundEvent> SCP058_DEATH = sound("scp058.death");
  public static final RegEntry<SoundEvent> SCP076_ROAR = sound("scp076.roar");
  public static final RegEntry<SoundEvent> SCP076_SLASH = sound("scp076.slash");
  public static final RegEntry<SoundEvent> SCP076_REFORM = sound("scp076.reform");
  /**
   * Single-event prefixes like "medic" and "engineer" still follow the prefix.event form.
   */
  public static final RegEntry<SoundEvent> MEDIC_HEAL = sound("medic.heal");
  public static final RegEntry<SoundEvent> ENGINEER_REPAIR = sound("engineer.repair");
  public static final RegEntry<SoundEvent> SCP610_SQUELCH = sound("scp610.squelch");
  public static final RegEntry<SoundEvent> SCP610_BITE = sound("scp610.bite");
  public static final RegEntry<SoundEvent> SCP610_HURT = sound("scp610.hurt");
  public static final RegEntry<SoundEvent> SCP610_DEATH = sound("scp610.death");
  public static final RegEntry<SoundEvent> SCP610_SPREAD = sound("scp610.spread");
  public static final RegEntry<SoundEvent> SCP650_SHIFT = sound("scp650.shift");
  public static final RegEntry<SoundEvent> SCP650_STING = sound("scp650.sting");
  public static final RegEntry<SoundEvent> SCP1507_HONK = sound("scp1507.honk");
  public static final RegEntry<SoundEvent> SCP1507_SHRIEK = sound("scp1507.shriek");
  public static final RegEntry<SoundEvent> SCP1507_HURT = sound("scp1507.hurt");
  public static final RegEntry<SoundEvent> SCP1507_DEATH = sound("scp1507.death");
  public static final RegEntry<SoundEvent> HAZMAT_SPRAY = sound("hazmat.spray");
  public static final RegEntry<SoundEvent> QUARTERMASTER_ISSUE = sound("quartermaster.issue");
  public static final RegEntry<SoundEvent> DECON_WARNING = sound("decon.warning");
  public static final RegEntry<SoundEvent> DECON_GAS = sound("decon.gas");
  public static final RegEntry<SoundEvent> SCP280_BREATH = sound("scp280.breath");
  public static final RegEntry<SoundEvent> SCP280_HISS = sound("scp280.hiss");
  public static final RegEntry<SoundEvent> SCP280_HURT = sound("scp280.hurt");
  public static final RegEntry<SoundEvent> SCP280_DEATH = sound("scp280.death");
  /**
   * As with "scp049_2", the underscore and digit belong to the prefix "scp860_2". So do "scp427_1"
   * and "scp019_2" below.
   */
  public static final RegEntry<SoundEvent> SCP860_2_GROWL = sound("scp860_2.growl");
  public static final RegEntry<SoundEvent> SCP860_2_ROAR = sound("scp860_2.roar");
  public static final RegEntry<SoundEvent> SCP860_2_POUNCE = sound("scp860_2.pounce");
  public static final RegEntry<SoundEvent> SCP860_2_HURT = sound("scp860_2.hurt");
  public static final RegEntry<SoundEvent> SCP860_2_DEATH = sound("scp860_2.death");
  public static final RegEntry<SoundEvent> SCP427_1_GROAN = sound("scp427_1.groan");
  public static final RegEntry<SoundEvent> SCP427_1_DRAIN = sound("scp427_1.drain");
  public static final RegEntry<SoundEvent> SCP427_1_HURT = sound("scp427_1.hurt");
  public static final RegEntry<SoundEvent> SCP427_1_DEATH = sound("scp427_1.death");
  public static final RegEntry<SoundEvent> SCP912_RADIO = sound("scp912.radio");
  public static final RegEntry<SoundEvent> SCP912_TASER = sound("scp912.taser");
  public static final RegEntry<SoundEvent> SCP912_HURT = sound("scp912.hurt");
  public static final RegEntry<SoundEvent> SCP912_DEATH = sound("scp912.death");
  public static final RegEntry<SoundEvent> SCP1000_GROWL = sound("scp1000.growl");
  public static final RegEntry<SoundEvent> SCP1000_ROAR = sound("scp1000.roar");
  public static final RegEntry<SoundEvent> SCP1000_HURT = sound("scp1000.hurt");
  public static final RegEntry<SoundEvent> SCP1000_DEATH = sound("scp1000.death");
  public static final RegEntry<SoundEvent> SCP1440_SIGH = sound("scp1440.sigh");
  public static final RegEntry<SoundEvent> SCP1440_WITHER = sound("scp1440.wither");
  public static final RegEntry<SoundEvent> SCP1440_HURT = sound("scp1440.hurt");
  public static final RegEntry<SoundEvent> SCP1440_DEATH = sound("scp1440.death");
  /**
   * A lone key under its own prefix. No other entry in this class uses "evacuation".
   */
  public static final RegEntry<SoundEvent> EVACUATION_FLARE = sound("evacuation.flare");
  public static final RegEntry<SoundEvent> SCP2845_CALL = sound("scp2845.call");
  public static final RegEntry<SoundEvent> SCP2845_BLINK = sound("scp2845.blink");
  public static final RegEntry<SoundEvent> SCP2845_CHARGE = sound("scp2845.charge");
  public static final RegEntry<SoundEvent> SCP2845_HURT = sound("scp2845.hurt");
  public static final RegEntry<SoundEvent> SCP2845_DEATH = sound("scp2845.death");
  public static final RegEntry<SoundEvent> SCP053_HUM = sound("scp053.hum");
  public static final RegEntry<SoundEvent> SCP053_GIGGLE = sound("scp053.giggle");
  public static final RegEntry<SoundEvent> SCP053_WHISPER = sound("scp053.whisper");
  public static final RegEntry<SoundEvent> SCP1867_HMM = sound("scp1867.hmm");
  public static final RegEntry<SoundEvent> SCP1867_TEA = sound("scp1867.tea");
  public static final RegEntry<SoundEvent> SCP1867_HURT = sound("scp1867.hurt");
  public static final RegEntry<SoundEvent> CASCADE_RUMBLE = sound("cascade.rumble");
  public static final RegEntry<SoundEvent> PSYCH_CALM = sound("psych.calm");
  public static final RegEntry<SoundEvent> JANITOR_MOP = sound("janitor.mop");
  /**
   * "lightsout.power_down" and "power.down" on a later line are different ids. They differ in both
   * prefix and event part, so each resolves to its own sounds.json entry.
   */
  public static final RegEntry<SoundEvent> LIGHTSOUT_POWER_DOWN = sound("lightsout.power_down");
  public static final RegEntry<SoundEvent> SCP2521_TAKE = sound("scp2521.take");
  public static final RegEntry<SoundEvent> SCP963_WAKE = sound("scp963.wake");
  public static final RegEntry<SoundEvent> SCP1123_MEMORY = sound("scp1123.memory");
  public static final RegEntry<SoundEvent> SCP019_RUMBLE = sound("scp019.rumble");
  public static final RegEntry<SoundEvent> SCP019_RELEASE = sound("scp019.release");
  public static final RegEntry<SoundEvent> SCP019_LID = sound("scp019.lid");
  /**
   * "scp019_2" is its own prefix, separate from the "scp019" entries just above.
   */
  public static final RegEntry<SoundEvent> SCP019_2_CHITTER = sound("scp019_2.chitter");
  public static final RegEntry<SoundEvent> SCP019_2_HURT = sound("scp019_2.hurt");
  public static final RegEntry<SoundEvent> SCP019_2_DEATH = sound("scp019_2.death");
  public static final RegEntry<SoundEvent> SCP1471_BREATH = sound("scp1471.breath");
  public static final RegEntry<SoundEvent> SCP1471_WHISPER = sound("scp1471.whisper");
  public static final RegEntry<SoundEvent> SCP1471_APPEAR = sound("scp1471.appear");
  public static final RegEntry<SoundEvent> SCP1471_ATTACK = sound("scp1471.attack");
  public static final RegEntry<SoundEvent> SCP1471_HURT = sound("scp1471.hurt");
  public static final RegEntry<SoundEvent> SCP1471_DEATH = sound("scp1471.death");
  /**
   * This group has eight entries, the most of any prefix in the class. Its "egg_pulse" event shows
   * that underscores may appear after the dot as well as before it.
   */
  public static final RegEntry<SoundEvent> SCP3199_CLUCK = sound("scp3199.cluck");
  public static final RegEntry<SoundEvent> SCP3199_SHRIEK = sound("scp3199.shriek");
  public static final RegEntry<SoundEvent> SCP3199_HURT = sound("scp3199.hurt");
  public static final RegEntry<SoundEvent> SCP3199_DEATH = sound("scp3199.death");
  public static final RegEntry<SoundEvent> SCP3199_STEP = sound("scp3199.step");
  public static final RegEntry<SoundEvent> SCP3199_LAY = sound("scp3199.lay");
  public static final RegEntry<SoundEvent> SCP3199_HATCH = sound("scp3199.hatch");
  public static final RegEntry<SoundEvent> SCP3199_EGG_PULSE = sound("scp3199.egg_pulse");
  public static final RegEntry<SoundEvent> SCP2006_GIGGLE = sound("scp2006.giggle");
  public static final RegEntry<SoundEvent> SCP2006_SHIFT = sound("scp2006.shift");
  public static final RegEntry<SoundEvent> SCP2006_SCARE = sound("scp2006.scare");
  public static final RegEntry<SoundEvent> SCP035_WHISPER = sound("scp035.whisper");
  public static final RegEntry<SoundEvent> SCP035_DON = sound("scp035.don");
  public static final RegEntry<SoundEvent> SCP2295_STITCH = sound("scp2295.stitch");
  /**
   * The nine "pa" keys share one prefix. Each is still its own event with its own audio mapping.
   */
  public static final RegEntry<SoundEvent> PA_CONTAMINATION = sound("pa.contamination");
  public static final RegEntry<SoundEvent> PA_VENTED = sound("pa.vented");
  public static final RegEntry<SoundEvent> PA_LOCKDOWN = sound("pa.lockdown");
  public static final RegEntry<SoundEvent> PA_POWER = sound("pa.power");
  public static final RegEntry<SoundEvent> PA_BREACH = sound("pa.breach");
  public static final RegEntry<SoundEvent> PA_CUT = sound("pa.cut");
  public static final RegEntry<SoundEvent> PA_EVACUATE = sound("pa.evacuate");
  public static final RegEntry<SoundEvent> PA_COUNTDOWN = sound("pa.countdown");
  public static final RegEntry<SoundEvent> PA_NAME = sound("pa.name");
  /**
   * The "gas", "extractor", "fuse", "power" and "console" prefixes each stand alone. None of them
   * overlaps "pa" or "decon", even where the sounds may be played together.
   */
  public static final RegEntry<SoundEvent> GAS_HISS = sound("gas.hiss");
  public static final RegEntry<SoundEvent> GAS_COUGH = sound("gas.cough");
  public static final RegEntry<SoundEvent> EXTRACTOR_FAN = sound("extractor.fan");
  public static final RegEntry<SoundEvent> FUSE_SPARK = sound("fuse.spark");
  public static final RegEntry<SoundEvent> POWER_DOWN = sound("power.down");
  public static final RegEntry<SoundEvent> POWER_UP = sound("power.up");
  public static final RegEntry<SoundEvent> CONSOLE_BEEP = sound("console.beep");
  /**
   * Only one "scp079" entry is declared. Any further events for that prefix need their own call
   * here.
   */
  public static final RegEntry<SoundEvent> SCP079_VOICE = sound("scp079.voice");
  public static final RegEntry<SoundEvent> DUCT_CRAWL = sound("duct.crawl");
  public static final RegEntry<SoundEvent> DUCT_BANG = sound("duct.bang");
  public static final RegEntry<SoundEvent> DUCT_BREATH = sound("duct.breath");
  public static final RegEntry<SoundEvent> AMNESTIC_INJECT = sound("amnestic.inject");
  public static final RegEntry<SoundEvent> AMNESTIC_DART = sound("amnestic.dart");
  public static final RegEntry<SoundEvent> FLASHLIGHT_CLICK = sound("flashlight.click");
  public static final RegEntry<SoundEvent> DRONE_HUM = sound("drone.hum");
  public static final RegEntry<SoundEvent> DRONE_STATIC = sound("drone.static");
  public static final RegEntry<SoundEvent> SCP372_BUZZ = sound("scp372.buzz");
  public static final RegEntry<SoundEvent> SCP372_FLIT = sound("scp372.flit");
  public static final RegEntry<SoundEvent> SCP372_BITE = sound("scp372.bite");

  /**
   * The prefix keeps its leading zero, so "scp0871" is a different key from "scp871". The
   * sounds.json entry must match it character for character.
   */
  public static final RegEntry<SoundEvent> SCP0871_SOB = sound("scp0871.sob");
  public static final RegEntry<SoundEvent> SCP0871_SCREAM = sound("scp0871.scream");
  public static final RegEntry<SoundEvent> INFECTED_MUTTER = sound("infected.mutter");
  public static final RegEntry<SoundEvent> INFECTED_SHRIEK = sound("infected.shriek");
  /**
   * Six keys share the "scp3008" prefix. This is the last group declared, so these register after
   * every other entry in the class.
   */
  public static final RegEntry<SoundEvent> SCP3008_CLOSED = sound("scp3008.closed");
  public static final RegEntry<SoundEvent> SCP3008_OPEN = sound("scp3008.open");
  public static final RegEntry<SoundEvent> SCP3008_STEP = sound("scp3008.step");
  public static final RegEntry<SoundEvent> SCP3008_ATTACK = sound("scp3008.attack");
  public static final RegEntry<SoundEvent> SCP3008_HURT = sound("scp3008.hurt");
  public static final RegEntry<SoundEvent> SCP3008_DEATH = sound("scp3008.death");

  /**
   * The private constructor keeps the class from being instantiated. ModSounds only holds static
   * fields, and its static initialization is what performs the registrations.
   */
  private ModSounds() {}
}
