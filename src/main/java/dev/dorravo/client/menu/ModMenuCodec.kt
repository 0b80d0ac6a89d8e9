/*
 * Decodes binary menu payloads into catalog and board objects by reading fields one after another
 * from a DataInputStream over a byte array. Each public entry point builds its own stream, so
 * calls share no state and can come in any order. The private readers take that stream and advance
 * it, so the order in which their reads run is the wire layout. Lists carry an unsigned count (two
 * bytes, or one for ingredients and presets), strings use the stream's two-byte length plus
 * modified UTF-8, and numbers are big-endian; a payload that ends early throws EOFException, while
 * trailing bytes are ignored.
 */
package dev.dorravo.client.menu

import java.io.ByteArrayInputStream
import java.io.DataInputStream

object ModMenuCodec {
    /**
     * Reads every branch with its tiers first, then lets SkillUnlockCodec read the unlock section
     * from the same stream, and finally rebuilds each branch with per-tier unlocks filled in. The
     * stream position after the last branch must be exactly where the unlock section starts, or
     * the unlock read lands on the wrong bytes.
     */
    fun readSkills(bytes: ByteArray): SkillsCatalog {
        val input = DataInputStream(ByteArrayInputStream(bytes))
        // An unsigned short, so at most 65535 branches; a count of 0 yields an empty catalog but
        // the unlock section is still read.
        val branchCount = input.readUnsignedShort()
        val skills = ArrayList<ModSkillBranch>(branchCount)
        repeat(branchCount) {
            val id = input.readUTF()
            val name = input.readUTF()
            val icon = input.readUTF()
            val level = input.readInt()
            // xp, xpToNext and nextLevelXp are 8-byte longs while progress between them is a
            // 4-byte float, so one header is 4+8+4+8+8 bytes plus its strings and lists.
            val xp = input.readLong()
            val progress = input.readFloat()
            val xpToNext = input.readLong()
            val nextLevelXp = input.readLong()
            // A two-byte count followed by that many strings, read through readStringList.
            val xpLines = readStringList(input)
            // Tier count is read only after the xpLines list has been consumed.
            val tierCount = input.readUnsignedShort()
            val tiers = ArrayList<ModSkillTier>(tierCount)
            // Kotlin evaluates named arguments in the order they are written, so the ModSkillTier
            // argument order is the wire order: level int, flags byte, iconKey, description, lore.
            repeat(tierCount) {
                tiers.add(
                    ModSkillTier(
                        level = input.readInt(),
                        flags = input.readUnsignedByte(),
                        iconKey = input.readUTF(),
                        description = input.readUTF(),
                        lore = readStringList(input)
                    )
                )
            }
            // Tiers are stored here without unlocks; they are attached in the copy step below.
            skills.add(ModSkillBranch(id, name, icon, level, xp, progress, xpToNext, nextLevelXp, xpLines, tiers))
        }
        // Unlock lists follow the branches and are attached to each tier by (branch id, tier level).
        val unlocks = SkillUnlockCodec.read(input)
        // Builds new branch and tier copies instead of changing the lists above. For branch id
        // "mining" and a tier at level 5 the lookup key is ("mining", 5); a missing key gives an
        // empty list, and two tiers with the same level in one branch get the same unlocks.
        return SkillsCatalog(skills.map { branch ->
            branch.copy(tiers = branch.tiers.map { tier ->
                tier.copy(unlocks = unlocks[branch.id to tier.level].orEmpty())
            })
        })
    }

    /**
     * Title categories carry only the total count on the wire. completed is set to 0 and never
     * read, which is why this layout differs from the achievement categories.
     */
    fun readTitles(bytes: ByteArray): TitlesCatalog {
        // Layout: categories, then the equipped title string, then the title entries.
        val input = DataInputStream(ByteArrayInputStream(bytes))
        // Two-byte category count, so 0..65535 categories.
        val categoryCount = input.readUnsignedShort()
        val categories = ArrayList<ModMenuCategory>(categoryCount)
        repeat(categoryCount) {
            categories.add(
                ModMenuCategory(
                    id = input.readUTF(),
                    name = input.readUTF(),
                    description = input.readUTF(),
                    iconKey = input.readUTF(),
                    completed = 0,
                    total = input.readUnsignedShort()
                )
            )
        }
        // The equipped id sits between the two lists, so it must be read after every category and
        // before the title count.
        val equipped = input.readUTF()
        // Two-byte title count, read only after the equipped string.
        val titleCount = input.readUnsignedShort()
        val titles = ArrayList<ModTitleEntry>(titleCount)
        repeat(titleCount) {
            titles.add(
                ModTitleEntry(
                    id = input.readUTF(),
                    categoryId = input.readUTF(),
                    name = input.readUTF(),
                    description = input.readUTF(),
                    iconKey = input.readUTF(),
                    glyphCodepoint = input.readInt(),
                    displayPlain = input.readUTF(),
                    flags = input.readUnsignedByte(),
                    bonuses = readStringList(input)
                )
            )
        }
        return TitlesCatalog(categories, equipped, titles)
    }

    /**
     * Achievement categories carry two unsigned shorts: the completed count first, then the
     * total.
     */
    fun readAchievements(bytes: ByteArray): AchievementsCatalog {
        // Layout: categories with completed and total counts, then the achievement entries.
        val input = DataInputStream(ByteArrayInputStream(bytes))
        val categoryCount = input.readUnsignedShort()
        val categories = ArrayList<ModMenuCategory>(categoryCount)
        repeat(categoryCount) {
            categories.add(
                ModMenuCategory(
                    id = input.readUTF(),
                    name = input.readUTF(),
                    description = input.readUTF(),
                    iconKey = input.readUTF(),
                    completed = input.readUnsignedShort(),
                    total = input.readUnsignedShort()
                )
            )
        }
        // The entry count comes right after the last category's total.
        val achievementCount = input.readUnsignedShort()
        val achievements = ArrayList<ModAchievementEntry>(achievementCount)
        // Each entry holds two string lists with previousStepId between them, so rewards,
        // previousStepId and requiresIds must stay in this order.
        repeat(achievementCount) {
            achievements.add(
                ModAchievementEntry(
                    id = input.readUTF(),
                    categoryId = input.readUTF(),
                    name = input.readUTF(),
                    description = input.readUTF(),
                    iconKey = input.readUTF(),
                    rarity = input.readUnsignedByte(),
                    flags = input.readUnsignedByte(),
                    current = input.readLong(),
                    target = input.readLong(),
                    skillLine = input.readUTF(),
                    uniqueClaimer = input.readUTF(),
                    rewards = readStringList(input),
                    previousStepId = input.readUTF(),
                    requiresIds = readStringList(input)
                )
            )
        }
        return AchievementsCatalog(categories, achievements)
    }

    /**
     * The kind codes 3..15 are not listed in order. 0 to 2 are not handled here, and
     * any unmapped kind throws IllegalStateException before a single byte is read.
     */
    fun readBoard(kind: Int, bytes: ByteArray): BoardPayload {
        // The stream is created before the kind is checked, but nothing is read from it on the
        // error path.
        val input = DataInputStream(ByteArrayInputStream(bytes))
        return when (kind) {
            ModMenuProtocol.KIND_QUESTS -> readQuests(input)
            ModMenuProtocol.KIND_CRAFTS -> readCrafts(input)
            ModMenuProtocol.KIND_DAILY -> readDaily(input)
            ModMenuProtocol.KIND_JOBS -> readJobs(input)
            ModMenuProtocol.KIND_COSMETICS -> readCosmetics(input)
            ModMenuProtocol.KIND_PARTY -> readParty(input)
            ModMenuProtocol.KIND_PROFILE -> readProfile(input)
            ModMenuProtocol.KIND_CLAN -> readClan(input)
            ModMenuProtocol.KIND_EXPEDITION -> readExpedition(input)
            ModMenuProtocol.KIND_GUIDE -> readGuide(input)
            ModMenuProtocol.KIND_REPORT -> readReport(input)
            ModMenuProtocol.KIND_CLAN_CONTRACTS -> readClanContracts(input)
            ModMenuProtocol.KIND_ECONOMY_TERMINAL -> readEconomyTerminal(input)
            else -> error("Unknown board kind $kind")
        }
    }

    /**
     * Each quest card is an id, a one-byte tab, then title, npc and detail strings.
     */
    private fun readQuests(input: DataInputStream): QuestsBoard {
        // Two-byte count; 0 gives an empty board.
        val count = input.readUnsignedShort()
        val quests = ArrayList<QuestCard>(count)
        repeat(count) {
            quests.add(
                QuestCard(
                    id = input.readUTF(),
                    tab = input.readUnsignedByte(),
                    title = input.readUTF(),
                    npc = input.readUTF(),
                    detail = input.readUTF()
                )
            )
        }
        return QuestsBoard(quests)
    }

    /**
     * Each craft card is five strings, a resultCount int, a one-byte ingredient count with that
     * many pairs, and a closing lore string.
     */
    private fun readCrafts(input: DataInputStream): CraftsBoard {
        val count = input.readUnsignedShort()
        val items = ArrayList<CraftCard>(count)
        repeat(count) {
            val id = input.readUTF()
            val kind = input.readUTF()
            val resultItem = input.readUTF()
            val resultName = input.readUTF()
            val inputs = input.readUTF()
            val resultCount = input.readInt()
            // A single unsigned byte, so a card holds at most 255 ingredients.
            val ingredientCount = input.readUnsignedByte()
            val ingredients = ArrayList<String>(ingredientCount)
            val ingredientNames = ArrayList<String>(ingredientCount)
            // Each ingredient is stored as a pair of strings, and the pair is split into two
            // parallel lists. Index i in ingredients and in ingredientNames therefore comes from
            // the same pair, and both lists always end up the same length.
            repeat(ingredientCount) {
                ingredients.add(input.readUTF())
                ingredientNames.add(input.readUTF())
            }
            // lore follows the last ingredient pair, so it can only be read after the loop.
            val lore = input.readUTF()
            items.add(CraftCard(id, kind, resultItem, resultName, inputs, resultCount, ingredients, ingredientNames, lore))
        }
        return CraftsBoard(items)
    }

    /**
     * Header of headline, streak int and one boolean byte, then the week list, then the task list.
     */
    private fun readDaily(input: DataInputStream): DailyBoard {
        val headline = input.readUTF()
        val streak = input.readInt()
        // readBoolean treats any nonzero byte as true.
        val rewardClaimed = input.readBoolean()
        val weekDayCount = input.readUnsignedShort()
        val week = ArrayList<DailyDay>(weekDayCount)
        repeat(weekDayCount) {
            // Positional arguments are evaluated left to right, so each day is one unsigned byte
            // followed by one string.
            week.add(DailyDay(input.readUnsignedByte(), input.readUTF()))
        }
        val taskCount = input.readUnsignedShort()
        val tasks = ArrayList<DailyTask>(taskCount)
        repeat(taskCount) {
            tasks.add(
                DailyTask(
                    id = input.readUTF(),
                    kind = input.readUnsignedByte(),
                    name = input.readUTF(),
                    description = input.readUTF(),
                    iconKey = input.readUTF(),
                    progress = input.readLong(),
                    target = input.readLong(),
                    claimed = input.readBoolean(),
                    ready = input.readBoolean()
                )
            )
        }
        return DailyBoard(headline, streak, rewardClaimed, week, tasks)
    }

    private fun readJobs(input: DataInputStream): JobsBoard {
        // focusId comes before the job count, not inside a job card.
        val focusId = input.readUTF()
        val count = input.readUnsignedShort()
        val jobs = ArrayList<JobCard>(count)
        repeat(count) {
            jobs.add(
                JobCard(
                    id = input.readUTF(),
                    name = input.readUTF(),
                    iconKey = input.readUTF(),
                    level = input.readInt(),
                    maxLevel = input.readInt(),
                    xp = input.readLong(),
                    progress = input.readFloat(),
                    xpToNext = input.readLong(),
                    active = input.readBoolean(),
                    sources = input.readUTF()
                )
            )
        }
        return JobsBoard(focusId, jobs)
    }

    /**
     * The fixed header is a revision int, a tab, six selected ids and a 32-bit unlockedMask.
     * Six option lists follow.
     */
    private fun readCosmetics(input: DataInputStream): CosmeticsBoard {
        // The header values go into locals first, so their read order is fixed by these lines and
        // not by the constructor call.
        val revision = input.readInt()
        val tab = input.readUTF()
        val selectedHat = input.readUTF()
        val selectedTrail = input.readUTF()
        val selectedColor = input.readUTF()
        val selectedDeathFx = input.readUTF()
        val selectedJoinFx = input.readUTF()
        val selectedLeaveFx = input.readUTF()
        // Read as a signed int, so a mask with bit 31 set comes back negative.
        val unlockedMask = input.readInt()
        // Named arguments run in written order, so the option lists are read as hats, trails,
        // colors, deaths, joins, leaves. Reordering these lines changes the wire order.
        return CosmeticsBoard(
            revision = revision,
            tab = tab,
            hatId = selectedHat,
            trailId = selectedTrail,
            colorId = selectedColor,
            deathId = selectedDeathFx,
            joinId = selectedJoinFx,
            leaveId = selectedLeaveFx,
            unlockedMask = unlockedMask,
            hats = readOptions(input),
            trails = readOptions(input),
            colors = readOptions(input),
            deaths = readOptions(input),
            joins = readOptions(input),
            leaves = readOptions(input)
        )
    }

    /**
     * Each option is four length-prefixed strings: id, name, iconKey, extra. An empty list
     * costs only its 2-byte count.
     */
    private fun readOptions(input: DataInputStream): List<CosmeticOption> {
        // Two-byte count, so at most 65535 options per list.
        val count = input.readUnsignedShort()
        val options = ArrayList<CosmeticOption>(count)
        repeat(count) {
            options.add(
                CosmeticOption(
                    id = input.readUTF(),
                    name = input.readUTF(),
                    iconKey = input.readUTF(),
                    extra = input.readUTF()
                )
            )
        }
        return options
    }

    /**
     * Header of inParty, leaderId and selfLeader, then three counted lists: members, invites and
     * available players.
     */
    private fun readParty(input: DataInputStream): PartyBoard {
        val inParty = input.readBoolean()
        val leaderId = input.readUTF()
        val selfLeader = input.readBoolean()
        val memberCount = input.readUnsignedShort()
        val members = ArrayList<PartyMemberCard>(memberCount)
        // Each member is two strings and then two boolean bytes.
        repeat(memberCount) {
            members.add(
                PartyMemberCard(
                    uuid = input.readUTF(),
                    name = input.readUTF(),
                    leader = input.readBoolean(),
                    online = input.readBoolean()
                )
            )
        }
        val inviteCount = input.readUnsignedShort()
        val invites = ArrayList<NamedId>(inviteCount)
        repeat(inviteCount) {
            // Both strings are read left to right into NamedId's first and second parameters, four
            // bytes of length prefix per entry plus text.
            invites.add(NamedId(input.readUTF(), input.readUTF()))
        }
        val availableCount = input.readUnsignedShort()
        val available = ArrayList<NamedId>(availableCount)
        repeat(availableCount) {
            // Same two-string layout as invites, read after the whole invite list.
            available.add(NamedId(input.readUTF(), input.readUTF()))
        }
        return PartyBoard(inParty, leaderId, selfLeader, members, invites, available)
    }

    private fun readProfile(input: DataInputStream): ProfileBoard {
        // No lists here: eight strings and one boolean, read in the written order of the named
        // arguments, so the order of these lines is the wire order.
        return ProfileBoard(
            uuid = input.readUTF(),
            username = input.readUTF(),
            self = input.readBoolean(),
            clan = input.readUTF(),
            title = input.readUTF(),
            skills = input.readUTF(),
            pass = input.readUTF(),
            registered = input.readUTF(),
            rating = input.readUTF()
        )
    }

    private fun readClan(input: DataInputStream): ClanBoard {
        // revision is an int and clanId an 8-byte long, the only long in the clan header.
        val revision = input.readInt()
        val clanId = input.readLong()
        val page = input.readUTF()
        val tag = input.readUTF()
        val name = input.readUTF()
        val treasury = input.readUTF()
        val role = input.readUTF()
        // onlineCount, memberCount and maxMembers are header ints.
        val onlineCount = input.readInt()
        val memberCount = input.readInt()
        val maxMembers = input.readInt()
        // The card list has its own two-byte count, independent of memberCount above, so the
        // number of cards and memberCount can differ.
        val memberCardCount = input.readUnsignedShort()
        val members = ArrayList<ClanMemberCard>(memberCardCount)
        repeat(memberCardCount) {
            members.add(
                ClanMemberCard(
                    uuid = input.readUTF(),
                    name = input.readUTF(),
                    role = input.readUTF(),
                    online = input.readBoolean(),
                    manageable = input.readBoolean()
                )
            )
        }
        val rowCount = input.readUnsignedShort()
        val rows = ArrayList<ClanDetailRow>(rowCount)
        // Each row is read positionally as four strings and then an int, so it fills
        // ClanDetailRow's first four parameters with the strings and the fifth with the int.
        repeat(rowCount) {
            rows.add(
                ClanDetailRow(
                    input.readUTF(),
                    input.readUTF(),
                    input.readUTF(),
                    input.readUTF(),
                    input.readInt()
                )
            )
        }
        // canManage is the last byte of the clan payload. It is read only after both lists.
        val canManage = input.readBoolean()
        return ClanBoard(revision, clanId, page, tag, name, treasury, role, onlineCount, memberCount, maxMembers, members, rows, canManage)
    }

    /**
     * All header values are read into locals in wire order first.
     */
    private fun readExpedition(input: DataInputStream): ExpeditionBoard {
        val revision = input.readInt()
        val phase = input.readUnsignedByte()
        val compact = input.readBoolean()
        val day = input.readInt()
        val daysTotal = input.readInt()
        val objectiveName = input.readUTF()
        val objectiveProgress = input.readInt()
        val objectiveTarget = input.readInt()
        // Each completion flag is a single boolean byte after its progress and target ints.
        val objectiveComplete = input.readBoolean()
        val personalName = input.readUTF()
        val personalProgress = input.readInt()
        val personalTarget = input.readInt()
        val personalComplete = input.readBoolean()
        val playerScore = input.readInt()
        val leaderboardCount = input.readUnsignedShort()
        val leaderboard = ArrayList<ExpeditionLeader>(leaderboardCount)
        // Each leader is uuid and name strings, three ints (score, kills, mined) and a self
        // boolean byte.
        repeat(leaderboardCount) {
            leaderboard.add(
                ExpeditionLeader(
                    uuid = input.readUTF(),
                    name = input.readUTF(),
                    score = input.readInt(),
                    kills = input.readInt(),
                    mined = input.readInt(),
                    self = input.readBoolean()
                )
            )
        }
        // Because the values are already read, the named arguments here can be reordered freely;
        // the local names differ from the parameter names, for example daysTotal goes to totalDays
        // and playerScore to selfScore.
        return ExpeditionBoard(
            revision = revision,
            phase = phase,
            compact = compact,
            day = day,
            totalDays = daysTotal,
            objectiveName = objectiveName,
            objectiveCurrent = objectiveProgress,
            objectiveTarget = objectiveTarget,
            objectiveComplete = objectiveComplete,
            personalName = personalName,
            personalCurrent = personalProgress,
            personalTarget = personalTarget,
            personalComplete = personalComplete,
            selfScore = playerScore,
            leaders = leaderboard
        )
    }

    private fun readGuide(input: DataInputStream): GuideBoard {
        // Header: revision int, starterKitAvailable boolean, then the current step's title and
        // description strings.
        val revision = input.readInt()
        val starterKitAvailable = input.readBoolean()
        val currentStepTitle = input.readUTF()
        val currentStepDescription = input.readUTF()
        val count = input.readUnsignedShort()
        val guideCards = ArrayList<GuideSection>(count)
        // Each section is five strings ending with command.
        repeat(count) {
            guideCards.add(
                GuideSection(
                    id = input.readUTF(),
                    title = input.readUTF(),
                    description = input.readUTF(),
                    iconKey = input.readUTF(),
                    command = input.readUTF()
                )
            )
        }
        return GuideBoard(revision, starterKitAvailable, currentStepTitle, currentStepDescription, guideCards)
    }

    private fun readReport(input: DataInputStream): ReportBoard {
        // Header: revision int, the selected target uuid and reason strings, and a cooldown int.
        val revision = input.readInt()
        val targetUuid = input.readUTF()
        val reason = input.readUTF()
        val cooldown = input.readInt()
        val targetCount = input.readUnsignedShort()
        val targets = ArrayList<ReportPlayer>(targetCount)
        repeat(targetCount) {
            // Each target is two strings read left to right into ReportPlayer's first and second
            // parameters.
            targets.add(ReportPlayer(input.readUTF(), input.readUTF()))
        }
        // The reason list follows directly after the last target entry.
        val reasonCount = input.readUnsignedShort()
        val reasons = ArrayList<ReportCategoryCard>(reasonCount)
        repeat(reasonCount) {
            reasons.add(
                ReportCategoryCard(
                    id = input.readUTF(),
                    name = input.readUTF(),
                    description = input.readUTF(),
                    iconKey = input.readUTF()
                )
            )
        }
        return ReportBoard(revision, targetUuid, reason, cooldown, targets, reasons)
    }

    private fun readClanContracts(input: DataInputStream): ClanContractsBoard {
        // Header: revision int, canManage boolean, handItem string, handStock int, bankBalance
        // long.
        val revision = input.readInt()
        val canManage = input.readBoolean()
        val handItem = input.readUTF()
        val handStock = input.readInt()
        val bankBalance = input.readLong()
        // Each contract id is a long, not a string.
        val contractCount = input.readUnsignedShort()
        val contracts = ArrayList<ClanContractCard>(contractCount)
        repeat(contractCount) {
            // Each contract is a long id, a material string, an amount int, a reward long and an
            // owned int.
            contracts.add(
                ClanContractCard(
                    id = input.readLong(),
                    material = input.readUTF(),
                    amount = input.readInt(),
                    reward = input.readLong(),
                    owned = input.readInt()
                )
            )
        }
        // One unsigned byte, so 0..255 presets. For example, byte 2 followed by 16 bytes gives two
        // preset longs.
        val presetCount = input.readUnsignedByte()
        val presets = ArrayList<Long>(presetCount)
        repeat(presetCount) { presets.add(input.readLong()) }
        return ClanContractsBoard(revision, canManage, handItem, handStock, bankBalance, contracts, presets)
    }

    /**
     * serverCutPercent is an 8-byte IEEE double. It is the only double in these payloads.
     */
    private fun readEconomyTerminal(input: DataInputStream): EconomyTerminalBoard {
        // Named arguments are evaluated in written order, so these lines are the wire order: int,
        // byte, two longs, two strings, a boolean and then the double.
        return EconomyTerminalBoard(
            revision = input.readInt(),
            mode = input.readUnsignedByte(),
            fee = input.readLong(),
            balance = input.readLong(),
            inputFace = input.readUTF(),
            outputFace = input.readUTF(),
            owner = input.readBoolean(),
            serverCutPercent = input.readDouble()
        )
    }

    /**
     * Shared by the skill, title and achievement readers. The format is a two-byte count followed
     * by that many strings, so a count of 3 reads three strings in order.
     */
    private fun readStringList(input: DataInputStream): List<String> {
        val count = input.readUnsignedShort()
        // A count of 0 reads nothing more and returns an empty list.
        if (count == 0) {
            return emptyList()
        }
        // List(count) calls the initializer for indices 0 to count-1 in order, so element order
        // matches stream order.
        return List(count) { input.readUTF() }
    }
}
