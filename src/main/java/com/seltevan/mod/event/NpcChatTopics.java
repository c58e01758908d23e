/*
 * Holds the fixed conversation tables for the island's NPCs and hands them out by NPC id. Two
 * immutable maps, ORDINARY and SPECIAL, are built once when the class initialises, using the small
 * factory helpers to assemble each Topic from a prompt and its answer Options. The lookup methods
 * read these maps and never change them, so every caller shares the same unmodifiable lists. An id
 * with no entry in a map gets vertin's list from that map instead. npcs() reports the ids that
 * have ordinary topics, which here are the same ids that have special topics.
 */
package com.seltevan.mod.event;

import com.seltevan.mod.event.NpcChat.Option;
import com.seltevan.mod.event.NpcChat.Topic;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Conversation content for each NPC: a list of ordinary topics and a few
 * "special" ones. Unknown NPC ids fall back to vertin's topics.
 */
public final class NpcChatTopics {
    /**
     * The private constructor blocks instantiation. All access goes through the static lookup
     * methods, and all state lives in the two static final maps.
     */
    private NpcChatTopics() {}

    /**
     * Builds an ordinary topic by wrapping the options in an unmodifiable List.of list and passing
     * false as the Topic's third argument. That false is the only thing that separates these
     * topics from the ones built by special(). List.of throws NullPointerException on a null
     * element, so a null Option in the table would fail class initialisation rather than show up
     * later during a chat. Options keep the order they are written in, and the lists in these
     * tables give each topic four options.
     */
    private static Topic topic(String prompt, Option... opts) {
        return new Topic(prompt, List.of(opts), false);
    }

    /**
     * Same construction as topic(), except it passes true as the Topic's third argument. Every
     * entry in SPECIAL is built through this helper and every entry in ORDINARY through topic(),
     * so the flag always matches the map the topic sits in. A new entry must use the helper that
     * matches its map, or the flag and the map will disagree.
     */
    private static Topic special(String prompt, Option... opts) {
        return new Topic(prompt, List.of(opts), true);
    }

    /**
     * Packs one answer into an Option: the text the player picks, an integer delta, and the NPC's
     * reply. The deltas in these tables are small signed steps such as 1, 0, -1 and -2. Within a
     * topic the options are listed from the answer that earns the most to the answer that earns
     * the least. The sign and size of the delta are the only numeric data here, so any scoring
     * built on these options depends entirely on these values.
     */
    private static Option op(String text, int delta, String reply) {
        return new Option(text, delta, reply);
    }

    /**
     * Looks the id up in ORDINARY and returns that NPC's list when one exists. Otherwise it
     * returns the list stored under "vertin". Keys are compared exactly, so matching is
     * case-sensitive. For example, ordinary("sonetto") returns sonetto's own topics, but
     * ordinary("Sonetto") or ordinary("ghost") finds no entry, gets null, and falls back to
     * vertin's topics. The fallback works only because a "vertin" key is present. Without it, an
     * unknown id would return null. The returned list is unmodifiable, and calling add or remove
     * on it throws UnsupportedOperationException.
     */
    public static List<Topic> ordinary(String npc) {
        List<Topic> t = ORDINARY.get(npc);
        return t != null ? t : ORDINARY.get("vertin");
    }

    /**
     * Works like ordinary() but reads SPECIAL, with the same exact-match lookup and the same
     * fallback to the "vertin" entry. The two lookups fall back independently. An id missing from
     * only one map would therefore get its own list from the other map but vertin's list from this
     * one. In the tables as written, both maps hold the same eight ids, so any id returned by
     * npcs() hits its own special list directly.
     */
    public static List<Topic> specials(String npc) {
        List<Topic> t = SPECIAL.get(npc);
        return t != null ? t : SPECIAL.get("vertin");
    }

    /**
     * Returns the key set of ORDINARY only, as an unmodifiable view. It lists the eight NPC ids
     * defined there, with no "default" entry. Map.of does not promise any iteration order, so
     * callers must not rely on the ids coming back in the order they appear in the source. If an
     * id were ever added only to SPECIAL, it would not appear here.
     */
    public static Set<String> npcs() {
        return ORDINARY.keySet();
    }

    /**
     * Maps each NPC id to its unmodifiable list of ordinary topics, and is built once during class
     * initialisation. Map.of rejects null keys and values, and a repeated key makes it throw
     * IllegalArgumentException, which would stop the class from loading. Its overloads accept at
     * most ten key-value pairs, and this call uses eight. The "vertin" entry doubles as the
     * fallback for ordinary(), so removing or renaming it changes what every unknown id receives.
     */
    private static final Map<String, List<Topic>> ORDINARY = Map.of(

        "vertin", List.of(
            topic("You keep arriving at the edges of things. Do you ever wonder whether you were sent here, or simply drifted?",
                op("I try not to assume.", 1, "Good. Assumption is how most people lose an hour."),
                op("Drifted, I think.", 1, "Honest. Drifting is underrated — it goes where the current goes."),
                op("Does it matter which?", 0, "Perhaps not. Perhaps enormously. We'll find out together."),
                op("I was chosen. Obviously.", -1, "Ah. One of those. The timeline has opinions about those.")),

            topic("I could tell you how this ends. Would you want me to?",
                op("No. I'd rather find out.", 1, "Then you understand time better than most who sit there."),
                op("Only if I could change it.", 1, "The right question. The answer is: sometimes. Rarely. But sometimes."),
                op("Depends on the ending.", 0, "Ha. Bargaining already, and you haven't heard the terms."),
                op("Tell me. Right now.", -2, "...No. And I'll remember that you asked me like that.")),

            topic("Storms make people hurry. I've never understood the instinct.",
                op("Hurrying loses things.", 1, "It does. Usually the ones that mattered."),
                op("I'd rather watch it pass.", 1, "Then sit. A storm is better company than it looks."),
                op("I run for shelter, mostly.", 0, "Sensible. Unromantic, but sensible."),
                op("I'd outrun it.", -1, "You wouldn't. I admire the confidence from a distance.")),

            topic("I misplaced an entire Tuesday once. Never found it. What would you do with a day nobody could account for?",
                op("Give it to someone tired.", 1, "...That's a kind answer. I'll keep it, if you don't mind."),
                op("Nothing at all. Leave it empty.", 1, "An empty day. Yes. Rare, and more expensive than people think."),
                op("Sleep straight through it.", 0, "Fair. Tuesdays have earned that."),
                op("Spend it getting rich.", -1, "Of course you would. It was always going to be that.")),

            topic("Waiting. Most people call it wasted time. What do you call it?",
                op("Part of the thing itself.", 1, "Yes. The part everyone tries to skip and then misses."),
                op("Depends what I'm waiting for.", 1, "Sensible. Not all waiting is the same shape."),
                op("Boring, mostly.", 0, "Often, yes. Boredom is not an argument against it."),
                op("Wasted, frankly.", -1, "Then you'll waste a great deal of your life being annoyed.")),

            topic("Say you could keep one hour, exactly as it was, and revisit it. Which kind of hour?",
                op("An ordinary one.", 1, "...Yes. Those are the ones that stop coming back."),
                op("One I hadn't finished.", 1, "Mm. The unfinished ones do keep their shape better."),
                op("Something dramatic.", 0, "Drama ages badly on rewatch. But I'd allow it."),
                op("Whichever was most useful.", -1, "You'd audit a memory. I find that a little bleak.")),

            topic("People ask me to fix things. Usually they mean 'undo'. Is there a difference?",
                op("Undoing costs someone else.", 1, "It always does. Somebody pays the difference."),
                op("Fixing means living with it.", 1, "Precisely that. Which is why so few people want it."),
                op("Not really, is there?", 0, "There is. You'll find it eventually, probably the hard way."),
                op("If it works, who cares?", -1, "The person it was taken from. They tend to care.")),

            topic("I've been accused of being cold. What do you think that usually means?",
                op("That you didn't panic with them.", 1, "...That is very nearly exactly it. Thank you."),
                op("That you were honest at a bad time.", 1, "Yes. Timing is most of what people call cruelty."),
                op("That you're hard to read.", 0, "I am. I've stopped apologising for it."),
                op("That it's true, maybe.", -1, "Maybe. I'd have liked a moment's benefit of the doubt.")),

            topic("A clock that runs backward. Useful, or a curiosity?",
                op("Useful once, then terrible.", 1, "You've thought about it properly. That's the shape of it."),
                op("Depends who's holding it.", 1, "It does. That is the whole problem with the thing."),
                op("A curiosity, I'd say.", 0, "Safer answer. Not the true one, but safer."),
                op("I'd sell it.", -1, "To whom? Think about that for a moment before you answer.")),

            topic("Do you keep anything you no longer need?",
                op("A few things. On purpose.", 1, "Good. Not everything has to earn its place."),
                op("More than I'd admit.", 1, "Ha. That is the honest version, and I prefer it."),
                op("I try to travel light.", 0, "Reasonable. Lonely, sometimes, but reasonable."),
                op("Nothing. Waste of space.", -1, "Then nothing you own can ever surprise you. That's a loss.")),

            topic("Someone tells you a plan that cannot possibly work. What do you do?",
                op("Ask what they're really afraid of.", 1, "Oh, that's good. The plan is never the plan."),
                op("Let them try the cheap version.", 1, "Sensible. Learning costs less in small pieces."),
                op("Tell them straight away.", 0, "Efficient. It rarely works, but it is efficient."),
                op("Nothing. Let them find out.", -1, "That's not patience. That's watching, which is different.")),

            topic("The island has no proper seasons. Does that unsettle you?",
                op("A little. I'd miss the markers.", 1, "So do I. One notices how much one leaned on them."),
                op("No — I'd make my own.", 1, "Then you'd do better here than most arrivals."),
                op("I hadn't noticed.", 0, "You will, in about a month. Everyone does."),
                op("Weather is weather.", -1, "Said like someone who has never had to count the days.")),

            topic("If I were wrong about something important, how would you want to be told?",
                op("Plainly. Once.", 1, "Then I'll do exactly that, and not soften it. Agreed."),
                op("With what you'd do instead.", 1, "A correction with a door in it. Yes."),
                op("Gently, if possible.", 0, "I can manage gentle. I can't always manage gentle and quick."),
                op("Publicly. It sticks better.", -2, "It sticks, certainly. So does the resentment.")),

            topic("Every arrival here loses something on the way in. Do you know what you lost?",
                op("Not yet. I'm still counting.", 1, "That's the right answer, and the uncomfortable one."),
                op("Something I'll want later.", 1, "Almost certainly. That is how it chooses."),
                op("Nothing I'd miss.", 0, "Hm. Ask me again in a season."),
                op("Nothing at all.", -1, "No. Everyone loses something. Not knowing is its own kind.")),

            topic("What should I do when I can't tell whether I'm being careful or afraid?",
                op("Name the worst outcome out loud.", 1, "That does work. Fear hates being specific."),
                op("Ask what you'd advise me.", 1, "...Unfair, and correct. I'd tell you to move."),
                op("Wait until it's clearer.", 0, "Sometimes. Sometimes waiting is the fear wearing a coat."),
                op("Just pick one and go.", -1, "That is how one loses things that could have been kept."))),

        "sonetto", List.of(
            topic("I practise the same passage until my hands ache. Is that foolish?",
                op("No. That's how it's done.", 1, "Oh — thank you. I needed to hear that today, I think."),
                op("Your hands will thank you later.", 1, "They complain now. But yes. I believe that too."),
                op("Depends on the passage.", 0, "It's a difficult one. I'll take that as encouragement."),
                op("Sounds like wasted effort.", -1, "...I see. I'll practise it anyway.")),

            topic("I was told to protect people. Some days I wonder whether I'm any good at it.",
                op("You showed up. That counts.", 1, "That's... a gentler measure than the one I use. Thank you."),
                op("I'd want you beside me.", 1, "Then I'll try to be worth standing next to."),
                op("Everyone wonders that.", 0, "I suppose they do. It helps to hear it out loud."),
                op("Probably not, honestly.", -2, "...Right. I'll keep trying regardless. That's all I have.")),

            topic("Do you think a song can matter, when everything else is coming apart?",
                op("It's what people hold on to.", 1, "Yes. That's exactly why I keep playing."),
                op("Especially then.", 1, "Especially then. I'll remember that you said it that way."),
                op("Some songs might.", 0, "Then I'll try very hard to write one of those."),
                op("Not really, no.", -1, "Hm. Then I'll just have to play louder.")),

            topic("I follow orders. I don't always agree with them. Does that make me a coward?",
                op("Doubting isn't cowardice.", 1, "No. No, it isn't, is it. Thank you for saying so."),
                op("You still ask. That matters.", 1, "Then I'll keep asking, however uncomfortable it gets."),
                op("It makes you a soldier.", 0, "...Yes. It does. That's the part I keep circling."),
                op("A little, yes.", -1, "I'll take that. I've called myself worse before breakfast.")),

            topic("When I'm frightened I hum without noticing. Is that silly?",
                op("It's your hands finding something to do.", 1, "That's kinder than 'silly'. I'll keep it."),
                op("It's a good habit. Keep it.", 1, "Then I will. It's the only one I've never had to defend."),
                op("A bit, but harmless.", 0, "Harmless. Yes. I'll settle for harmless."),
                op("It's distracting, honestly.", -1, "Oh. I'll — I'll try to stop, then.")),

            topic("Someone praised me for something I didn't do well. What should I have said?",
                op("Thank you, then the truth.", 1, "Both. Of course. I always pick only one and get it wrong."),
                op("Nothing. Let them be kind.", 1, "...Maybe. Not everything has to be corrected."),
                op("Told them straight off.", 0, "That's what I did. It came out sharper than I meant."),
                op("Taken the credit.", -1, "I couldn't. It would sit in my chest for a week.")),

            topic("Do you think courage is loud?",
                op("Usually it's very quiet.", 1, "Then I might have more of it than I thought."),
                op("Loud courage is often fear.", 1, "Oh — that's true. I've heard that shouting before."),
                op("Sometimes it has to be.", 0, "It does. I'm just not very good at that sort."),
                op("Loud, or it doesn't count.", -1, "Then I've never had any. Right. Good to know.")),

            topic("I've been given a rank I'm not sure I earned. What would you do?",
                op("Grow into it out loud.", 1, "Out loud. That's the frightening part, and the right one."),
                op("Ask what they saw in you.", 1, "I never thought to just... ask. Thank you."),
                op("Wear it and worry later.", 0, "That is roughly what I'm doing. With more worrying."),
                op("Give it back.", -1, "And leave it to someone who wanted it more than they should? No.")),

            topic("What do you do with a mistake nobody else noticed?",
                op("Fix it quietly. Then let it go.", 1, "Both halves. I'm terrible at the second one."),
                op("Tell someone anyway.", 1, "Yes. Carrying it alone is how it grows."),
                op("Depends how bad it was.", 0, "Fair. Mine are usually small and very loud in my head."),
                op("Bury it.", -1, "...I've tried that. It doesn't stay buried, in my experience.")),

            topic("Is it wrong to want to be needed?",
                op("No. It's just honest.", 1, "Thank you. That's been sitting on me for a while."),
                op("Only if you make yourself smaller for it.", 1, "Oh. ...Yes. That is precisely the trap."),
                op("Everyone wants that.", 0, "I suppose they do. It's less lonely when you say it out loud."),
                op("A bit needy, isn't it?", -2, "Right. I'll — I'll keep that to myself in future, then.")),

            topic("I keep the last note of a piece a fraction too long. Nobody's said why that's wrong.",
                op("It isn't wrong. It's yours.", 1, "Then I'll stop trying to correct it. Thank you."),
                op("It gives people time to land.", 1, "Yes! That's exactly what it's for. Someone finally said it."),
                op("I'd not have noticed.", 0, "Most don't. I notice it every single time."),
                op("Then shorten it.", -1, "...I could. It wouldn't be the same piece afterwards.")),

            topic("What's the kindest thing anyone's ever done for you?",
                op("Tell me yours first.", 1, "Oh — someone waited for me. That's all. They just waited."),
                op("Something small, I'd bet.", 1, "It was. It usually is. You understand it already."),
                op("I'd have to think.", 0, "Take your time. It's a better question than it sounds."),
                op("Nothing comes to mind.", -1, "...I'm sorry. I hope that changes while you're here.")),

            topic("If the Storm came right now, what would you want me to do?",
                op("Stay where I could see you.", 1, "Then I will. I'm better with something to hold on to."),
                op("Whatever you've trained for.", 1, "That helps, actually. The training is the calm part."),
                op("Get somewhere safe.", 0, "I'd rather be useful than safe. But thank you."),
                op("Stay out of the way.", -2, "...Understood. I'll be out of the way, then.")),

            topic("Do you think people can hear when a song is meant for them?",
                op("Always. Even if they pretend not to.", 1, "Then I've been less subtle than I hoped. Oh dear."),
                op("Sooner or later.", 1, "Sooner or later. I can wait for that."),
                op("Some people never notice anything.", 0, "Ha — true. I've played at a few of those."),
                op("No. Music's just music.", -1, "Then I've wasted a great deal of effort. I don't think I have.")),

            topic("What should I do when I'm too tired to practise but too restless to rest?",
                op("Play badly on purpose.", 1, "Oh, that's clever. It takes the stakes out of it."),
                op("Sit with the instrument, don't play.", 1, "Just sit with it. Yes. That's allowed, isn't it."),
                op("Rest anyway.", 0, "I'll try. I'm not very good at being told to."),
                op("Push through it.", -1, "That's what I've been doing. It's why I asked."))),

        "matilda", List.of(
            topic("Everyone tells me I'm brilliant. Nobody tells me when I'm wrong. Which are you?",
                op("The one who'll tell you.", 1, "Finally. Sit down — you're useful."),
                op("Neither. I'd ask first.", 1, "Better. Questions cost less than opinions and buy more."),
                op("Can't I be both?", 0, "Rarely, and not well. But go on."),
                op("You're brilliant, obviously.", -1, "Mm. That's the useless kind of answer.")),

            topic("A colour nobody has a name for — is it still a colour?",
                op("It doesn't need my name.", 1, "Correct. It was here long before language turned up."),
                op("Name it and find out.", 1, "Ha — the experimental approach. I approve entirely."),
                op("Philosophy isn't my strength.", 0, "At least you're honest about the gap."),
                op("Sounds like nonsense to me.", -1, "Then I'd avoid looking too closely at the sky.")),

            topic("I could explain the aura mathematics. It takes an hour and it isn't gentle. Do you actually want it?",
                op("Yes. All of it.", 1, "Good. Most people say yes and then find somewhere to be."),
                op("Start with what I'd get wrong.", 1, "Oh, that's a clever way in. Fine. Sit."),
                op("Maybe the short version?", 0, "There isn't one. I'll invent one badly."),
                op("You'd only confuse me.", -2, "I would not. Don't hand me that — it's an excuse wearing modesty.")),

            topic("Precision or instinct. Which one keeps you alive out there?",
                op("Precision, when there's time.", 1, "And instinct when there isn't. Correct on both counts."),
                op("Whichever I've practised most.", 1, "Now that is the real answer. Most people never find it."),
                op("Luck, mostly.", 0, "Luck is instinct you haven't measured yet."),
                op("Instinct. Always.", -1, "Then you've been lucky, not right. Those look identical until they don't.")),

            topic("I've been stuck on the same problem for eleven days. Advice?",
                op("Describe it to something that can't help.", 1, "The rubber-duck approach. Undignified. Effective."),
                op("Write down what you've ruled out.", 1, "Yes. Half of being stuck is losing track of the map."),
                op("Take a break?", 0, "Everyone says that. Occasionally everyone is right."),
                op("Give up and do something else.", -1, "Eleven days in? Absolutely not. Don't be dull.")),

            topic("Is a copy of a great work worth anything?",
                op("As practice, enormously.", 1, "Correct. It's how hands learn what eyes already knew."),
                op("Depends what it's sold as.", 1, "Ah — the honest distinction. It's never the paint, it's the claim."),
                op("Not much, I'd think.", 0, "Then you've never tried to make one. It's brutal."),
                op("It's theft, surely.", -1, "Only with a price tag on it. Otherwise it's homework.")),

            topic("Somebody improved my design without asking. What's my move?",
                op("Check whether it's actually better.", 1, "Infuriating and correct. Fine. I'll look."),
                op("Ask why they didn't ask.", 1, "Yes — that's the real question, isn't it. Hm."),
                op("Be annoyed, then use it.", 0, "That is the honest sequence. I'm mid-way through it."),
                op("Undo it immediately.", -1, "And learn nothing? What a waste of a perfectly good insult.")),

            topic("How do you tell talent from stubbornness?",
                op("You mostly can't, early on.", 1, "Correct, and nobody likes hearing it."),
                op("Stubbornness lasts longer.", 1, "It does. And usually wins. Depressing. True."),
                op("Talent shows quicker.", 0, "It shows quicker. It doesn't finish anything."),
                op("Talent's obvious.", -1, "Only in hindsight, and hindsight is a terrible teacher.")),

            topic("I hate being explained to slowly. Does that make me difficult?",
                op("It makes you specific.", 1, "Specific. I'm having that. Thank you."),
                op("Yes, and that's fine.", 1, "Ha! Honest AND unbothered. Rare combination."),
                op("A little, yes.", 0, "A little. I'll allow a little."),
                op("Not at all, you're lovely.", -1, "Don't do that. I asked a real question.")),

            topic("What's the point of a beautiful thing that does nothing?",
                op("It changes the room it's in.", 1, "There. That's the answer and you found it fast."),
                op("Doing nothing is a use.", 1, "Cheeky. Also correct. Two for two."),
                op("Not much of one, I suppose.", 0, "Then you've never lived somewhere ugly. Lucky you."),
                op("None. Everything should work.", -1, "What a grey little world that would be.")),

            topic("Give me a rule you break on purpose.",
                op("I start in the middle.", 1, "Oh, good. Beginnings are mostly stalling anyway."),
                op("I don't finish things I stop liking.", 1, "Ruthless. I approve, and I do it too."),
                op("I can't think of one.", 0, "Then find one. Everybody needs at least the one."),
                op("I follow the rules.", -1, "How exhausting for you.")),

            topic("Someone's afraid of the thing they're best at. What do you say to them?",
                op("Ask what it cost them last time.", 1, "...That's a good question. Better than mine was."),
                op("Nothing. Hand them the work.", 1, "Yes. Talking about it is how it stays theoretical."),
                op("Tell them they're good at it.", 0, "They know. That's precisely the problem."),
                op("Tell them to get over it.", -1, "Brilliant. And when that doesn't work, your plan is?")),

            topic("Do you think anyone here actually understands what I do?",
                op("Not fully. Does that matter?", 1, "...No. Annoyingly, no. Thank you for that."),
                op("Enough to trust it.", 1, "Trust without comprehension. That's most of engineering."),
                op("Probably not.", 0, "Probably not. I've made peace with roughly half of it."),
                op("Of course they do.", -1, "They do not, and pretending otherwise helps nobody.")),

            topic("Best mistake you've ever made. Go.",
                op("One I couldn't undo, so I kept it.", 1, "That's the good kind. The kind that becomes a style."),
                op("Reading the instructions last.", 1, "Ha! Every genuinely interesting result, in one sentence."),
                op("I'd need a minute.", 0, "Take one. Just don't take eleven days, that's my department."),
                op("I don't make many.", -1, "Then you don't make much.")),

            topic("If you had one afternoon and no obligations, what would you make?",
                op("Something I'd throw away after.", 1, "Perfect. Nothing works better than something disposable."),
                op("A mess, deliberately.", 1, "A deliberate mess. That IS the afternoon well spent."),
                op("Something useful.", 0, "Useful. On your one free afternoon. Well. Very you."),
                op("Nothing, I'd rest.", -1, "Rest. With a whole afternoon. What a squandering."))),

        "druvis", List.of(
            topic("The garden takes the time it takes. Does waiting trouble you?",
                op("No. I like watching it.", 1, "Then you already understand most of it."),
                op("I'm learning not to rush.", 1, "That's the whole lesson. The rest is only soil."),
                op("Sometimes. I'm impatient.", 0, "Honest. The roots forgive impatience — they've seen worse."),
                op("I'd force it if I could.", -1, "...You could. It would not be the same plant afterwards.")),

            topic("Someone cleared a whole grove last season to build faster. What would you have done?",
                op("Built around it.", 1, "Slower. Kinder. Yes."),
                op("Asked what was living there.", 1, "...Nobody asks that. Thank you."),
                op("Taken only what I needed.", 0, "That is a fair line to hold. Most people hold it loosely."),
                op("Cleared it too. It's just wood.", -2, "It was not just wood. It never is, and you knew that.")),

            topic("I talk to the roses. They don't answer. Do you think that's lonely?",
                op("Listening isn't nothing.", 1, "No. It isn't. And they listen back, I think, in their way."),
                op("They answer slowly, maybe.", 1, "Very slowly. Over years. But yes — that's it exactly."),
                op("A little, maybe.", 0, "A little. I made peace with that a long time ago."),
                op("That sounds mad.", -1, "Mm. Stand here a while, and then say it again.")),

            topic("Press your hand to the bark sometime. What do you expect to feel?",
                op("Something older than me.", 1, "Yes. Much older. And remarkably patient with you."),
                op("I'd rather not guess. I'll try it.", 1, "Good. Guessing spoils it before you begin."),
                op("Bark, probably.", 0, "Bark. And then, if you wait — more than bark."),
                op("Nothing. It's a tree.", -1, "It is a tree. That was never the smaller thing to be.")),

            topic("A plant is dying and you don't know why. First thing you do?",
                op("Change nothing. Watch it a day.", 1, "Yes. Most plants are killed by the third remedy, not the first."),
                op("Look at the roots.", 1, "The roots. Always. The leaves only report the news."),
                op("Water it.", 0, "Sometimes. As often it is already drowning."),
                op("Replace it.", -1, "...You would, wouldn't you. It wasn't finished.")),

            topic("What is a weed?",
                op("A plant somewhere inconvenient.", 1, "That is the entire definition. Nothing more."),
                op("Whatever we decided to hate.", 1, "Yes. And we decide badly, and often."),
                op("Something that spreads too fast.", 0, "So does everything we like, given a good year."),
                op("A pest. Pull it out.", -1, "Pull it out and something worse takes the gap. Always.")),

            topic("Do you think a place can be tired?",
                op("Yes. Soil certainly can.", 1, "It can. And it says so, if anyone is counting."),
                op("Everything that gives can be.", 1, "...That's well said. I'll be repeating that to the beds."),
                op("Never thought about it.", 0, "Think about it here. It's a good place to start."),
                op("That's just superstition.", -1, "Come back in three seasons of taking and tell me again.")),

            topic("Something you planted has outgrown where you put it. Move it, or let it struggle?",
                op("Move it, and accept the setback.", 1, "Yes. A season lost is cheaper than a life bent."),
                op("Ask what it's reaching for.", 1, "Now that is a gardener's question. Light, usually."),
                op("Leave it. It'll manage.", 0, "It will manage. Managing is not the same as growing."),
                op("Cut it back to fit.", -1, "To fit my mistake. No. I made the error, not the plant.")),

            topic("What do you do with the part of the harvest nobody wants?",
                op("Back into the soil.", 1, "Where it came from. Nothing here is really finished."),
                op("Leave it for whatever's hungry.", 1, "The garden has more mouths than mine. Thank you."),
                op("Compost, I suppose.", 0, "Same answer, less affection. It still works."),
                op("Burn it.", -1, "A whole season's leftovers, turned to nothing. That stings.")),

            topic("Is patience something you have, or something you practise?",
                op("Practise. Daily, badly.", 1, "Badly is fine. Daily is the part that matters."),
                op("It's mostly a habit.", 1, "A habit that grows, like anything else you feed."),
                op("A bit of both.", 0, "A safe answer. The soil will test it soon enough."),
                op("You either have it or you don't.", -1, "Then nobody could ever start. And people do, constantly.")),

            topic("What's worth protecting even when it isn't useful?",
                op("Anything slow.", 1, "Anything slow. Yes. Those go first, every time."),
                op("Whatever can't ask for help.", 1, "...You may stay as long as you like."),
                op("Old things, mostly.", 0, "Old things. And a few very new ones, if we're lucky."),
                op("If it's useless, why bother?", -2, "Because usefulness is our word, and the world never agreed to it.")),

            topic("The quietest thing you've ever heard. What was it?",
                op("Snow arriving.", 1, "Oh — yes. That is a sound, and hardly anyone counts it."),
                op("A room after someone left.", 1, "That's the loudest quiet there is. You know it well."),
                op("Not sure I've heard quiet.", 0, "Then stay a while. The garden keeps some in reserve."),
                op("Quiet's just nothing.", -1, "It is very much something. Stand still and it will prove it.")),

            topic("Do you think growing and healing are the same thing?",
                op("No. Healing goes back, growing doesn't.", 1, "Exactly so. People confuse them and then feel cheated."),
                op("They overlap, don't they.", 1, "They do. Scar tissue is both, and neither, and holds."),
                op("Close enough, surely.", 0, "Close enough for most days. Not for the hard ones."),
                op("Same thing entirely.", -1, "Then you'll expect to end where you started. You won't.")),

            topic("Someone gives you a cutting from a plant you don't like. What happens to it?",
                op("It gets a corner and a chance.", 1, "A corner and a chance. That's all anything needs."),
                op("I'd plant it and find out why they love it.", 1, "...That's generous. It usually works, too."),
                op("Pass it on to someone else.", 0, "Kinder than a compost heap. It'll find a home."),
                op("Throw it out.", -1, "It was given. That changes what it is, whatever you think of it.")),

            topic("What would you plant if you knew you'd never see it grown?",
                op("Something enormous.", 1, "Good. Those are the ones that need somebody else's faith."),
                op("Whatever the next person needs.", 1, "Then you understand orchards. That is the whole of it."),
                op("Something quick, to be sure.", 0, "Certainty is a small harvest. But it is a harvest."),
                op("Nothing. What's the point?", -1, "Everything here was planted by somebody who thought otherwise."))),

        "regulus", List.of(
            topic("Go on then — guess how many buddies I've matched. Guess high.",
                op("More than anyone alive.", 1, "CORRECT. Well — close enough. I like you already."),
                op("Too many to count, obviously.", 1, "Obviously! See, this one gets it."),
                op("I really couldn't say.", 0, "You could. You're being polite. Polite is the boring cousin of funny."),
                op("Three?", -1, "THREE? I am wounded. Genuinely, structurally wounded.")),

            topic("I once out-talked a Storm. It left early. What do you make of that?",
                op("I'd have paid to watch.", 1, "You'd have paid well. It was a performance, not a conversation."),
                op("It never stood a chance.", 1, "It really didn't. Say that again, but louder."),
                op("That sounds unlikely.", 0, "Unlikely and true. My favourite combination of things."),
                op("That's not how storms work.", -1, "...Must you? Just let me have the story.")),

            topic("Be honest with me. Is it the hair, or the charm?",
                op("The confidence, actually.", 1, "OH. That's the best answer anybody has given me this year."),
                op("Why choose? You've got both.", 1, "See — THIS is why I keep you around."),
                op("The jacket, I'd say.", 0, "The jacket. Fine. It is, admittedly, a very good jacket."),
                op("Neither, particularly.", -2, "...Right. We're not friends for the next minute or so.")),

            topic("Everyone on this island is so serious. Say something ridiculous. Quickly.",
                op("Your apple owes me money.", 1, "HA! It does, actually. Don't lend it anything else."),
                op("I'm the second best-looking here.", 1, "Second! Correct AND flattering. That's a rare skill."),
                op("I'm not very good at this.", 0, "Nobody is. That's the entire point. Try harder next time."),
                op("Can we be serious a moment?", -1, "We cannot. That is the one rule of standing here.")),

            topic("Quick — I need an excuse. Something better than 'I forgot'.",
                op("You were busy being magnificent.", 1, "Perfect. Unfalsifiable. I'm using that for everything."),
                op("Blame the tides. Nobody checks.", 1, "The TIDES. Nobody has ever checked the tides. Genius."),
                op("Just say you forgot.", 0, "Honesty. In MY hour of need. Bold."),
                op("Maybe don't lie?", -1, "It isn't lying, it's staging. Do keep up.")),

            topic("If I made you a buddy right now, what would it be?",
                op("Something that argues with you.", 1, "Finally, someone who understands what I'd actually enjoy."),
                op("Loud. Very loud.", 1, "LOUD. Yes. Anything quiet would just sulk in my shadow."),
                op("Something helpful, I hope.", 0, "Helpful. How practical. How grey."),
                op("Whatever's cheapest.", -1, "Cheapest! Do I look like a market stall to you?")),

            topic("Rank these: being right, being liked, being interesting.",
                op("Interesting, then liked, then right.", 1, "The correct order. You may sit closer."),
                op("Interesting. The rest sort themselves.", 1, "They do! People forget that constantly."),
                op("Being right, surely.", 0, "Spoken like someone who has never had to hold a room."),
                op("Being liked. Obviously.", -1, "That's how you end up agreeing with everyone. Ugh.")),

            topic("Somebody just insulted me. Beautifully. What do I do?",
                op("Compliment the insult.", 1, "Steal the win. Yes. You've done this before."),
                op("Write it down and use it later.", 1, "Shamelessly. Exactly what I did. We're the same."),
                op("Insult them back.", 0, "Predictable. Effective, but predictable."),
                op("Sulk about it.", -1, "I would NEVER. ...I did, briefly. Don't tell anyone.")),

            topic("What's the most impressive thing you've done that nobody noticed?",
                op("I'll tell you if you go first.", 1, "Ooh, a negotiation. Fine. But mine's better."),
                op("Kept quiet when I was right.", 1, "That IS impressive. Horrifying, but impressive."),
                op("Nothing comes to mind.", 0, "Then we'll have to arrange something. Leave it with me."),
                op("I don't do things for attention.", -1, "What a terrible waste of doing things.")),

            topic("Would you rather be the story, or the one telling it?",
                op("Telling it. Better seat.", 1, "The BEST seat. And you get to decide who was tall."),
                op("The story. Less work.", 1, "Ha! Lazy and correct. My favourite kind of person."),
                op("Depends on the story.", 0, "Diplomatic. Diplomatic never got a drink bought for it."),
                op("Neither, honestly.", -1, "Neither?! Then what are you FOR?")),

            topic("Talk me out of something. Anything. Go.",
                op("You'd regret the haircut.", 1, "...How did you know about the haircut. Who talked."),
                op("You've already decided, haven't you.", 1, "Damn it. Yes. Caught out by a stranger."),
                op("Depends what it is.", 0, "It's always the same thing. It's always a dramatic gesture."),
                op("Do what you want.", -1, "That's not talking me out, that's abandoning me to myself.")),

            topic("Best entrance you've ever made. Describe it. I'll judge.",
                op("Through a window, uninvited.", 1, "A WINDOW. Full marks. Nobody recovers from a window."),
                op("Late, and completely unbothered.", 1, "The unbothered part is the whole trick. Well done."),
                op("I usually just walk in.", 0, "You 'just walk in'. We'll be working on that."),
                op("Entrances are silly.", -1, "Entrances are EVERYTHING. Please leave and try again.")),

            topic("Someone here likes you and hasn't said so. What's your move?",
                op("Make it easy for them.", 1, "...That's actually good advice. Suspiciously good."),
                op("Nothing. Let them get there.", 1, "Patience. From me. I'd hate it, but you're right."),
                op("Say something first.", 0, "Bold. Risky. I'd probably do it and then panic."),
                op("Pretend not to notice.", -1, "That's the coward's version and you know it.")),

            topic("What's a compliment you'd actually believe?",
                op("One about something you worked at.", 1, "Yes. That one lands. The rest just bounce off."),
                op("A specific one.", 1, "Specific. Exactly. Vague praise is just noise with manners."),
                op("Any of them, probably.", 0, "You'd be surprised. I've got a very good filter."),
                op("You'd believe all of them.", -1, "I would not, and that's an unkind sort of joke.")),

            topic("Say I'm wrong about something. How do you tell me without ruining my day?",
                op("Make it funnier than the mistake.", 1, "Now THAT'S the way in. You've studied me. I'm flattered."),
                op("Privately, and quickly.", 1, "Privately. Yes. I'll take almost anything privately."),
                op("Just say it plainly.", 0, "Plainly. My day is now slightly ruined. But fine."),
                op("Loudly, in front of everyone.", -2, "Absolutely not. That's not correcting, that's sport."))),

        "lilya", List.of(
            topic("So. Flying. What do you think it actually is?",
                op("Falling, with an opinion.", 1, "HA. Yes. Write that down, I'm stealing it."),
                op("The air agreeing to hold you.", 1, "Agreeing. That's exactly the word. Most people say 'beating'."),
                op("Getting from one place to another.", 0, "Spoken like someone who walks. We'll fix that."),
                op("Dangerous, mostly.", -1, "Only if you're bad at it. Which — no comment.")),

            topic("Look at her. Go on, look. What do you see?",
                op("A very well-kept broom.", 1, "KEPT. Not 'old'. You and I are going to get along."),
                op("Something you built yourself.", 1, "Rebuilt. Twice. The second time was mostly spite."),
                op("A broom, I suppose.", 0, "'A broom, I suppose.' Get out. Affectionately."),
                op("It's seen better days.", -2, "She has seen better days than you'll ever have. Move along.")),

            topic("I keep potions the way other people keep friends. Guess why.",
                op("They're better company.", 1, "They don't ask where I've been, either. Correct answer."),
                op("Because they're useful up there.", 1, "Useful and warm. Two birds, one bottle."),
                op("I'd rather not guess.", 0, "Wise. The truthful answer isn't as funny as the one I give."),
                op("That sounds like a problem.", -1, "It sounds like a problem. It flies like a solution.")),

            topic("This island. What's your read on it?",
                op("Quiet in the right way.", 1, "The right way. Yes. Some quiet is just waiting."),
                op("It's got the best air I've stood in.", 1, "Now you're speaking my language. Loudly."),
                op("It's a nice place to stop.", 0, "Stop. Hm. I've been stopping for a while now."),
                op("It's a bit small.", -1, "It's a bit small if you never leave the ground. Which you don't.")),

            topic("Everyone thinks speed is the fun part. Is it?",
                op("The turn is the fun part.", 1, "THE TURN. Finally. Someone who's actually been up there."),
                op("The moment before you commit.", 1, "Oh, that's good. That's the bit I never say out loud."),
                op("Speed's fun enough.", 0, "Fun enough. That's what people say before their first bad landing."),
                op("Yes, obviously it's speed.", -1, "Obviously. And that's how obviously people hit things.")),

            topic("When did you last check anything you own for cracks?",
                op("This morning, actually.", 1, "Good. Keep doing that and you might outlive the broom."),
                op("Never. Should I?", 1, "At least you're honest. Yes. Start with whatever holds you up."),
                op("I check when it stops working.", 0, "That's called finding out, not checking. Different thing."),
                op("Things don't crack if you're careful.", -2, "...Everything cracks. Carefully is just how slowly.")),

            topic("How far do you think a full tank gets you?",
                op("Further than my nerve does.", 1, "Correct, and rare. Fuel outlasts courage nine times in ten."),
                op("Depends how heavy your hand is.", 1, "It absolutely does. Yours looks heavy. We'll work on it."),
                op("No idea, honestly.", 0, "No idea is how people end up walking home. Ask me before you go up."),
                op("Fuel's not really a concern.", -2, "Say that again when you're gliding. Quietly. Into a hill.")),

            topic("Weather. Friend or problem?",
                op("Depends which way it's going.", 1, "Which way. Yes. Nobody asks that and everybody should."),
                op("Both, usually at once.", 1, "Both at once is most days up there. You've been paying attention."),
                op("Problem, mainly.", 0, "Mainly. Fair. It's a problem you can read, though."),
                op("I don't really notice it.", -1, "You will. Once. Very memorably.")),

            topic("The others here — what do you make of them?",
                op("Better company than they look.", 1, "They are. Don't tell them I agreed with you."),
                op("Quieter than you, certainly.", 1, "Everyone is quieter than me. It's a public service."),
                op("I haven't really decided.", 0, "Take your time. I've had years and I'm still deciding."),
                op("They seem a bit much.", -1, "A bit much. Says the one interrupting my afternoon.")),

            topic("Where's the worst place you've put yourself?",
                op("Somewhere I couldn't get out of.", 1, "That's the one that teaches you. Everything else is a story."),
                op("Nowhere yet. Give me time.", 1, "Give you time. I like that. Terrifying, but I like it."),
                op("I try not to go anywhere like that.", 0, "Sensible. Boring. Sensible."),
                op("I don't get myself into things.", -2, "Then you've never been anywhere worth flying to.")),

            topic("Two brooms instead of one. Thoughts?",
                op("Twice the style.", 1, "TWICE THE STYLE. That's the answer. Don't ask about the physics."),
                op("Does it actually help?", 1, "It helps enormously. In ways I decline to explain."),
                op("That sounds unnecessary.", 0, "Deeply unnecessary. That's what makes it good."),
                op("That can't possibly work.", -1, "And yet. Come back when you've seen one and say that again.")),

            topic("What do you think I'm best at? Careful.",
                op("Making it look easy.", 1, "It IS easy. For me. That's the trick of it."),
                op("Being right about the air.", 1, "About the air, about the turn, about most things. Go on."),
                op("Sitting down, mostly.", 0, "...Correct. Insulting, but correct. Have that one free."),
                op("Talking about flying.", -1, "Talking ABOUT it. You wound me. Accurately, but you wound me.")),

            topic("My favourite bottle — go on, guess the colour.",
                op("Something blue.", 1, "Blue. Every time. You've been watching me, haven't you."),
                op("Whatever's nearest.", 1, "Whatever's nearest and coldest. You know me too well already."),
                op("Green?", 0, "Green. No. Green is for people who like breathing underwater."),
                op("Does it matter?", -1, "Does it MATTER. It's the only thing that matters at this altitude.")),

            topic("You've been standing there a while. What are you after?",
                op("Your opinion, actually.", 1, "My opinion. Dangerous thing to ask for. You'll get it anyway."),
                op("Somewhere to sit, mostly.", 1, "Then sit. That's the correct use of an afternoon."),
                op("Nothing in particular.", 0, "Nothing in particular is how most good afternoons start."),
                op("I was just passing.", -1, "You were passing. For a while. Standing still. Sure.")),

            topic("This island and me. What do you reckon that is?",
                op("Somewhere you chose to stop.", 1, "Chose. Yes. Not landed on. There's a difference and you heard it."),
                op("A very long layover.", 1, "A long layover. HA. I'm using that. It's mine now."),
                op("Home, probably.", 0, "Probably. That word takes a run-up with me. Give it a minute."),
                op("Somewhere you're stuck.", -2, "...I could leave tomorrow. I could. Ask me something else."))),

        "sotheby", List.of(
            topic("Everything has a price. What do you think that actually means?",
                op("That everything can be compared.", 1, "Compared. Yes — not cheapened. Most people miss that."),
                op("That someone decided the number.", 1, "Someone always did. And that someone can be argued with."),
                op("That nothing is sacred.", 0, "Plenty is sacred. Sacred things simply do not come to auction."),
                op("That you would sell anything.", -1, "I would sell most things. The difference is the whole of me.")),

            topic("I buy brewing goods and nothing else. Guess why, and be interesting about it.",
                op("A potion is time in a bottle.", 1, "Time in a bottle. Oh, that is good. That is going on the sign."),
                op("Everyone needs one eventually.", 1, "Eventually and urgently. The two best words in trade."),
                op("They are cheap to move.", 0, "Practical. Correct. Deeply unromantic. I shall allow it."),
                op("Because you cannot brew.", -1, "I can brew. I am simply worth more doing this. ...Mostly.")),

            topic("This hat. Say something about it. Carefully.",
                op("It is the first thing anyone sees.", 1, "Which is the entire point. Thank you for noticing the point."),
                op("The roses are real, are they not.", 1, "Every one. Replaced weekly. Ruinous. Worth it."),
                op("It is very large.", 0, "It is very large. That was the brief I gave the milliner."),
                op("It is a bit much.", -2, "It is exactly enough. You may go and look at brooms.")),

            topic("What is the worst thing you have seen someone undervalue?",
                op("Themselves.", 1, "...Themselves. Yes. And they never take the correction."),
                op("Time.", 1, "Time. On an island full of people avoiding a year. Quite."),
                op("Something in a chest, probably.", 0, "You would be amazed what is in chests. I mean that literally."),
                op("I could not say.", -1, "Then you have not been paying attention. Start.")),

            topic("If I stopped trading tomorrow, what would you say?",
                op("That you would start again by evening.", 1, "By LUNCH. You do know me."),
                op("That you would miss the ledger.", 1, "So I would. It is the only honest thing I own."),
                op("Good. Rest.", 0, "Rest. Hm. I shall consider it. I shall not do it."),
                op("Nobody would notice.", -2, "Someone would. I keep a list of who. You have just moved down it.")),

            topic("Name a thing worth more than it costs. I collect the answers.",
                op("A favour owed.", 1, "A favour owed. Unsellable, uninsurable, and the best asset there is."),
                op("A good night's sleep.", 1, "You have clearly not had one lately. Neither have I."),
                op("Nothing. Price is worth.", 0, "That is the textbook. The textbook has never haggled."),
                op("This conversation.", -1, "Flattery. Priced accordingly, which is to say cheaply.")),

            topic("Every year the numbers move. Do you think that is the world changing, or us?",
                op("The world. We only notice.", 1, "Noticing IS the trade. Most people cannot even do that."),
                op("Us. The world does not care.", 1, "Cold. Correct. I shall pour you something."),
                op("Both, and they argue.", 1, "Both, and they argue. Write that down before I steal it."),
                op("The numbers are made up.", -1, "They are AGREED. There is a difference and it is my whole living.")),

            topic("I turn away more goods than I buy. Why do you suppose that is?",
                op("You only want what you can move.", 1, "Precisely. A full shelf is a slow shelf."),
                op("You are protecting your prices.", 1, "Someone has to. Nobody thanks you for it."),
                op("You are fussy.", 0, "I am SELECTIVE. Fussy is what people call it when they are not."),
                op("You cannot afford them.", -2, "I could afford your entire estate and the road to it. Try again.")),

            topic("A customer once cried at my counter. Should I have paid more?",
                op("No. You should have listened.", 1, "...I did, in the end. It took me far too long to think of it."),
                op("Yes. It was clearly needed.", 1, "It was. I did. Do not tell anyone; it ruins the sign."),
                op("That is not your job.", 0, "It is not. It happened anyway. Things do."),
                op("They were working you.", -1, "Perhaps. I would rather be worked than be the sort who assumes it.")),

            topic("What do you make of a person who never haggles?",
                op("Either rich or in a hurry.", 1, "Or grieving. Those three are hard to tell apart across a counter."),
                op("Trusting. Possibly foolish.", 1, "The line between those is thinner than anyone admits."),
                op("Polite.", 0, "Polite is expensive. I charge for it, in both directions."),
                op("An easy mark.", -2, "And there is the sentence that ends careers. Not mine. Yours.")),

            topic("Potions. Why do you think people buy them, really?",
                op("To not be afraid for a while.", 1, "...Yes. Nobody has ever said it that plainly to me."),
                op("Because the alternative is dying.", 1, "A robust market, historically."),
                op("Convenience.", 0, "Convenience. The largest industry that has ever existed."),
                op("Because you sell them.", -1, "I sell them because they buy them. You have the arrow backwards.")),

            topic("If the island had to give something up, what should go first?",
                op("The pretending.", 1, "Oh, that is a dangerous answer. I like dangerous answers."),
                op("Nothing. That is the point of it.", 1, "The point of it. Quite. That is why I stay."),
                op("The Storm, if it were up to me.", 0, "If it were up to any of us. It is not. Next."),
                op("Your shop.", -2, "My shop is the only thing here that keeps a receipt. Think harder.")),

            topic("I keep a ledger of everything. Does that strike you as cold?",
                op("It strikes me as honest.", 1, "Honest. Thank you. Most people say obsessive."),
                op("It strikes me as lonely.", 1, "...You are not the first to say so. You are the first I did not argue with."),
                op("It strikes me as sensible.", 0, "Sensible. The dullest compliment, and the one I trust."),
                op("Yes. Very.", -1, "Then you have never lost something you could not prove you had.")),

            topic("Somebody will eventually offer me the whole island. What should I say?",
                op("Ask what they think it is worth.", 1, "And watch their face. Yes. That is the answer."),
                op("No, and mean it.", 1, "No, and mean it. Harder than it sounds. I shall practise."),
                op("Name a price and see.", 0, "Everything has one. Some of them are not currency."),
                op("Take it. Obviously.", -2, "And live where, exactly? On the receipt?")),

            topic("Last one. What am I actually good at?",
                op("Knowing what things are worth.", 1, "That is the job. You are describing the job."),
                op("Knowing what PEOPLE are worth.", 1, "...That is not the job. That is the answer. Well done."),
                op("Talking.", 0, "Talking is inventory management with better lighting."),
                op("Charging too much.", -1, "Charging ENOUGH. The complaint is the receipt."))),

        "newbabel", List.of(
            topic("A critter chose you, or you chose it. Which do you think it was?",
                op("It chose me. I just agreed.", 1, "Just agreed. Yes. That is the only honest way to begin, dear."),
                op("We met halfway.", 1, "Halfway. How very civil. They do respect a good compromise."),
                op("I had the can, so me.", 0, "The can did the choosing, I suspect. We shall call it a draw."),
                op("Does it matter? It follows me.", -1, "Following is not the same as choosing. Watch it more closely.")),

            topic("What is the very first thing a new pet needs?",
                op("A name.", 1, "A name. Before food, before a bed. You would be astonished who forgets."),
                op("Somewhere safe to sleep.", 1, "Somewhere safe. Yes. Everything else can wait a night."),
                op("Food, obviously.", 0, "Food is the second thing. It is a very close second."),
                op("A good hard lesson.", -2, "...I shall pretend you did not say that in front of the lodge.")),

            topic("I keep a room for every critter. Why do you suppose I bother?",
                op("Because they are not luggage.", 1, "They are NOT luggage. Thank you. Write that on a card for me."),
                op("So nobody gets left behind.", 1, "Nobody. Not the slow ones, not the grumpy ones. Nobody."),
                op("It keeps the island tidy.", 0, "It does keep it tidy. That is a happy side effect, not the reason."),
                op("You like being paid for it.", -1, "I charge for the SHOP, dear. The rooms are the part I keep.")),

            topic("This coat. The collar. Say something nice, or say nothing.",
                op("It is very proper.", 1, "Very proper. That is exactly the word the tailor was afraid of."),
                op("The gold suits you.", 1, "It does, doesn't it. I had to be talked into the gold."),
                op("It looks warm.", 0, "It is warm. Warm is underrated in a garment, and in a person."),
                op("It will get fur all over it.", -1, "It already has fur all over it. That is how you know it is loved.")),

            topic("A critter bites you. Whose fault is it?",
                op("Mine. I missed the warning.", 1, "Yours. There is ALWAYS a warning. Good. You will do well."),
                op("Nobody's. Things happen.", 1, "Things happen. And then we learn where not to put our hands."),
                op("Hard to say.", 0, "It is not hard to say. But it is kind of you to try."),
                op("The critter's, obviously.", -2, "It had teeth and you had a choice. Think about which was yours.")),

            topic("Do you think a critter remembers the person who fed it?",
                op("Every single time.", 1, "Every time. And they remember the one who forgot, too."),
                op("They remember the voice.", 1, "The voice. Yes. Speak softly and they will keep you forever."),
                op("For a day or two.", 0, "Longer than that. Longer than most people, if I am honest."),
                op("They only remember the can.", -1, "The can is how they find you. It is not why they stay.")),

            topic("I sell curiosities too. Why do you think the stock changes every year?",
                op("So nothing gets stale.", 1, "Nothing stale. A shop should be a little surprising, dear."),
                op("To make people come back.", 1, "Sharp. That too. I never said I was not a businesswoman."),
                op("Because suppliers move on.", 0, "They do. Everybody moves on. The shelf simply admits it."),
                op("To confuse your customers.", -1, "My customers are never confused. They are occasionally delighted.")),

            topic("What would you do with a critter that will not stop wandering off?",
                op("Walk with it for a while.", 1, "Walk with it. Yes. Nine times in ten that is all it wanted."),
                op("Find out where it is going.", 1, "Curious about its curiosity. You are going to be very good at this."),
                op("Give it a whistle to learn.", 0, "Training has its place. So does patience. Use both."),
                op("Let it go. It chose to leave.", -2, "...It chose to explore. Leaving is a different word, dear.")),

            topic("Some people keep ten pets and name none of them. What do you make of that?",
                op("That they have too many.", 1, "Too many to love properly. Exactly. Quality, not quantity."),
                op("That they are not ready yet.", 1, "Not ready. Kindly put. Some people get there. Some."),
                op("That naming is hard.", 0, "Naming is hard. That is not an excuse, but it is a reason."),
                op("That it is efficient.", -1, "Efficient. Oh. I have a word for people like that. Several.")),

            topic("If you could ask a critter one question, what would it be?",
                op("Are you happy here?", 1, "...That is the one I would ask too. Every morning."),
                op("What are you looking at?", 1, "Oh, they ALWAYS see something we do not. Always."),
                op("Where did you come from?", 0, "The reversed world, dear. It is not a very comforting answer."),
                op("Why are you so expensive?", -1, "I am the expensive one. They are priceless. Different column.")),

            topic("A child once asked me if a lodge is a kind of prison. What should I have said?",
                op("That the door opens both ways.", 1, "Both ways. That is what I told her. She thought about it for a week."),
                op("That a prison has no nurse.", 1, "No nurse, no supper, no one reading the name on the door. Yes."),
                op("That it is more like a hotel.", 0, "A hotel. Hm. With considerably better napping."),
                op("That children ask too much.", -2, "Children ask exactly enough. Adults stopped, that is all.")),

            topic("What is the kindest thing you have done for an animal?",
                op("Stayed with it when it was scared.", 1, "Stayed. That is it. That is the whole of the job."),
                op("Let it rest when I wanted to go.", 1, "Letting it rest. A great deal harder than it sounds."),
                op("Fed it, I suppose.", 0, "Feeding counts. It counts every day, in fact."),
                op("I cannot think of one.", -1, "Then go and do one, dear, and come back and tell me.")),

            topic("Storms upset the little ones. What do you do on a storm night?",
                op("Keep them close and talk.", 1, "Keep talking. They do not need the words, only the voice."),
                op("Bring them indoors early.", 1, "Early. Before the sky turns. That is the trick of it."),
                op("Hope it passes quickly.", 0, "Hope is fine. A blanket is better. Bring both."),
                op("Let them toughen up.", -2, "They are toughened enough, thank you. They came from a reversed world.")),

            topic("I am told I fuss. Is it fussing if you are right?",
                op("Then it is just caring loudly.", 1, "Caring loudly. I shall have that embroidered on something."),
                op("No. It is attention to detail.", 1, "Attention to detail. You may stay as long as you like."),
                op("A little, yes.", 0, "A little. Well. I shall fuss a little less at you, then."),
                op("It is fussing, and it is a lot.", -1, "...Noted. I am choosing to find that charming.")),

            topic("Why do you think every critter I board comes back a little happier?",
                op("Someone listened to them.", 1, "Someone listened. That is my whole secret, and now it is yours."),
                op("They missed their person.", 1, "They did. Absence is very good for remembering who you love."),
                op("The food here is better.", 0, "The food is VERY good. I will not pretend it is nothing."),
                op("They are glad to leave.", -2, "They are glad to go HOME. There is a world of difference."))));

    /**
     * Maps the same eight NPC ids to three special topics each, all built through special(). The
     * same Map.of rules apply as for ORDINARY: no nulls, no repeated keys, and at most ten pairs.
     * The "vertin" entry is the fallback for specials(), so it has to stay for unknown ids to
     * receive a list rather than null. Keeping the ids here identical to ORDINARY's means npcs()
     * also covers every NPC that has special topics.
     */
    private static final Map<String, List<Topic>> SPECIAL = Map.of(

        "vertin", List.of(
            special("...May I ask you something I don't ask people? What would you undo, if I let you?",
                op("Nothing. I'd be someone else.", 1, "...Yes. That is the answer I hoped for and rarely hear."),
                op("Something small. A word I said.", 1, "The small ones. It is always the small ones."),
                op("I'd need to think.", 0, "Take the time. It is the one thing I can spare."),
                op("Everything, given the chance.", -1, "Then there'd be nobody left to want it. Be careful with that.")),

            special("I've outlived a great many conversations. Does that make me hard to talk to?",
                op("It makes you worth listening to.", 1, "...You are going to be dangerous to have around."),
                op("Only if you stop asking things.", 1, "Then I shall keep asking. Noted, and taken seriously."),
                op("A bit, honestly.", 0, "A bit. Fair. I'm told my pauses are alarming."),
                op("Yes. You're exhausting.", -2, "...I see. I'll leave you a shorter hour next time.")),

            special("If I asked you to stay — not for a task, just to stay — what would you say?",
                op("I'd stay.", 1, "Then I'll stop finding reasons to ask. Thank you."),
                op("I'd ask why, first.", 1, "Sensible. The honest answer is that it is quieter with you here."),
                op("For a while, maybe.", 0, "A while is more than most give. I'll take it."),
                op("I don't stay anywhere.", -1, "No. I suppose you don't. I'll not ask twice."))),

        "sonetto", List.of(
            special("Can I tell you the thing I'm most afraid of? ...That I'll do everything right and it won't matter.",
                op("Then it'll matter to me.", 1, "...Oh. That's — thank you. That's enough for today."),
                op("Doing right isn't a trade.", 1, "No. It isn't, is it. I keep expecting a receipt."),
                op("That's a fair fear.", 0, "It is. I'd hoped you'd talk me out of it, a little."),
                op("Then why bother?", -2, "...I don't know. I'll work that out on my own, I think.")),

            special("If I couldn't play any more — hands, hearing, anything — would I still be me?",
                op("Yes. The music came from you.", 1, "From me. I'll hold on to that one. Tightly."),
                op("You'd find another way to say it.", 1, "Another way. Yes. I'd want to believe that first."),
                op("That's a hard question.", 0, "It is. I've been carrying it around for weeks."),
                op("Probably not, no.", -2, "...Right. Then I'd better take very good care of my hands.")),

            special("Do you think anyone stays because of me, and not because of what I can do?",
                op("I would.", 1, "...You've no idea what that's worth. Thank you."),
                op("The ones worth having, yes.", 1, "The ones worth having. I'll learn to tell them apart."),
                op("I'd hope so.", 0, "Hope. I can work with hope. It's what I've got."),
                op("People stay for what's useful.", -1, "...Then I'll keep being useful. That's fine. That's fine."))),

        "matilda", List.of(
            special("Nobody asks me this, so I'll ask you. What do you do when the work is finished and you feel nothing?",
                op("Start the next one badly.", 1, "Badly. On purpose. Yes — that's the only cure I've found."),
                op("Wait. The feeling comes late.", 1, "It does come late. Days late. I always forget that."),
                op("Show it to someone.", 0, "Then their face has to do the feeling for me. Risky."),
                op("Enjoy the rest.", -1, "There is no rest. That's rather the whole problem.")),

            special("Truthfully: do you think I'd be less alone if I were less good at this?",
                op("You'd be lonelier and worse off.", 1, "...Yes. Thank you. That settles a very old argument."),
                op("You'd just be alone about something else.", 1, "Ha — brutal. Correct. I'll take brutal and correct."),
                op("Maybe a bit.", 0, "Maybe a bit. I've wondered. Don't tell anyone I wondered."),
                op("Almost certainly.", -2, "Then I'd rather be alone and good. Conversation over.")),

            special("I'm going to make something nobody understands. Do I explain it, or let it stand?",
                op("Let it stand. Explain later, if ever.", 1, "Let it stand. Yes. Explanations are a kind of apology."),
                op("Explain it to one person.", 1, "One. That's the right number. That I can manage."),
                op("Explain it to everyone.", 0, "Everyone. And then it's a lecture, not a work."),
                op("Don't make it, then.", -1, "Don't— ? You've quite missed the point of me."))),

        "druvis", List.of(
            special("May I tell you something quietly? I am not sure the garden survives what's coming.",
                op("Then we plant anyway.", 1, "...Then we plant anyway. Yes. Say it again sometime."),
                op("What would you save first?", 1, "The slow things. Nobody ever asks. Thank you for asking."),
                op("It might yet.", 0, "It might. I have been wrong in that direction before."),
                op("Then why keep tending it?", -2, "...Because it is alive now. That has always been reason enough.")),

            special("If I stopped tending it and simply lived here — would that be giving up, or growing up?",
                op("Neither. It'd be a choice.", 1, "A choice. I'd forgotten those were available to me."),
                op("Depends who you'd be doing it for.", 1, "...For me, then. That is the answer I was avoiding."),
                op("A bit of both.", 0, "A bit of both. Most true things are."),
                op("Giving up, I'd say.", -1, "Mm. Perhaps. I'd hoped for a kinder reading.")),

            special("Everything I love here outlasts me or doesn't outlast the season. Is there a third kind?",
                op("People. If you let them close.", 1, "...You've answered a question I've had for years. Thank you."),
                op("The garden remembers you.", 1, "It does. In roots, not in words. That will do."),
                op("Probably not.", 0, "Probably not. It was worth asking aloud."),
                op("That's just how it is.", -1, "It is. Saying so does not make it lighter, though."))),

        "regulus", List.of(
            special("...Right. No jokes for one question. Do you think people actually like me, or just the show?",
                op("The show is you. Both, then.", 1, "...Huh. That's — yes. Alright. Moving on. Thank you."),
                op("I like the bit underneath.", 1, "Nobody's supposed to see that bit. ...Don't stop, though."),
                op("Hard to tell from out here.", 0, "Fair. I've made it hard on purpose. That's my fault."),
                op("Just the show, I'd say.", -2, "...Right. Well. Back to the show, then. It's very good.")),

            special("Genuine question. What happens to me when I'm not the most interesting person in the room?",
                op("You get to enjoy the room.", 1, "Enjoy the— oh, that's horrible. That's horribly good advice."),
                op("You'd finally get to listen.", 1, "I'd be dreadful at it. ...I'd like to try, actually."),
                op("You'd hate it, briefly.", 0, "Briefly. Then loudly. Then I'd recover. Accurate."),
                op("You'd leave.", -1, "...I have done, before. I'm trying not to. Thanks for that.")),

            special("If I told you I'd rather be needed than admired, would you believe me?",
                op("Yes. That's why you match buddies.", 1, "...You weren't supposed to work that out. Well done, though."),
                op("I'd believe you. Don't say it twice.", 1, "I won't. Once was quite enough, thank you."),
                op("I'd want to see it.", 0, "Fair enough. Stick around and you will."),
                op("Not for a second.", -1, "...Right. Yes. Why would you. Forget I said it."))),

        "lilya", List.of(
            special("I don't talk about before. But you've stood here long enough. Ask me the wrong thing and I'll fly off.",
                op("Then I won't ask.", 1, "...That's the right answer. Nobody's ever given me the right answer."),
                op("What made you stop moving?", 1, "Somebody I couldn't carry. That's all you're getting today."),
                op("Was it bad?", 0, "It was fast. Bad and fast aren't the same. I preferred fast."),
                op("You bring it up a lot, for someone who doesn't talk about it.",
                    -2, "...Right. Go and check your fuel or something.")),

            special("Nobody's ever asked me why I fly. They ask how. Why do you think it is?",
                op("Because how is easier to answer.", 1, "Because how is easier. Yes. And I've been answering it for years."),
                op("Because they think they already know.", 1, "They think it's escape. It isn't. It's the only place nothing is waiting."),
                op("I'd assumed you just liked it.", 0, "I do like it. That's the answer I keep out front so nobody digs."),
                op("Does it matter why?", -1, "...It's the only part that matters. Everything else is technique.")),

            special("Here's one nobody gets right. What do you think free actually means?",
                op("Being able to leave.", 1, "Being ABLE to. Not doing it. You understand the difference. Good."),
                op("Choosing where you stop.", 1, "...Oh, that's better than mine. I'm keeping that one, obviously."),
                op("Having nothing holding you.", 0, "Nothing holding you is just falling. I've done that. It isn't free."),
                op("Doing whatever you want.", -1, "That's not free, that's loud. I'd know. I'm extremely loud."))),

        "sotheby", List.of(
            special("You have been in and out of my ledger long enough. Ask me why I price things.",
                op("Because it is how you understand them.", 1, "...It is, actually. I cannot hold a thing until I know what it is worth."),
                op("Because someone once priced you.", 1, "...That is not a question, that is a diagnosis. And it is accurate. Move on."),
                op("Because you like being right.", 0, "I do like being right. That is the cheap answer and I shall take it today."),
                op("Because you are afraid of what is priceless.", -2, "...We are finished for the afternoon. Take your wart and go.")),

            special("Here is one. What is the difference between a merchant and a collector?",
                op("A collector never sells.", 1, "Never sells. Yes. Which makes them the more dangerous of us."),
                op("A merchant lets go.", 1, "Lets go. Every time. That is the skill, and it is not free."),
                op("Nothing much.", 0, "Nothing much — until you watch one of them lose something."),
                op("You are clearly both.", -1, "...I keep three things I would never sell. Do not ask which.")),

            special("Nobody asks what I brew for myself. Go on.",
                op("Something to help you sleep.", 1, "...Yes. Every night for years. You were not supposed to get it first go."),
                op("Nothing. You only sell it.", 1, "Correct, and lonelier than it sounds. Well spotted."),
                op("Something expensive.", 0, "The expensive ones do not work. That is the joke of the trade."),
                op("Poison, probably.", -1, "What a thing to say to a woman holding a ledger with your name in it."))),

        "newbabel", List.of(
            special("You come by often enough that I will tell you. Ask me why I started the lodge.",
                op("Because someone was left behind once.", 1,
                    "...Once. A little grey one, in the rain. I was too late. I am never too late now."),
                op("Because you could not keep them all yourself.", 1,
                    "I tried. Oh, I tried. A lodge is what trying turns into, eventually."),
                op("Because it pays well.", 0, "It pays nothing, dear. The shop pays. The lodge is the reason for the shop."),
                op("Because you like being needed.", -2, "...That is a very sharp thing to say to a woman in a nice coat. Next time, knock.")),

            special("Here is one I ask everybody. What is the difference between owning and keeping?",
                op("Owning is a word. Keeping is work.", 1,
                    "Keeping is work. Every morning, every storm. You understand it."),
                op("You own a thing. You keep a promise.", 1,
                    "A promise. Oh. You are going to make me sniffle in front of the Wares."),
                op("There is not much of one.", 0, "There is all the difference in the world. You will find it one morning."),
                op("Owning means you can sell it.", -1, "Then do not own anything with a heartbeat, dear. Promise me that.")),

            special("Nobody asks what I would do if the lodge ever stood empty. Go on.",
                op("Wait. Someone always comes.", 1,
                    "Someone always comes. Yes. I would dust the rooms and wait."),
                op("Go and find who needs a room.", 1,
                    "...I would. I would take the good coat and go looking."),
                op("Take a holiday, finally.", 0, "A holiday. Hm. I would last a morning. Perhaps an afternoon."),
                op("Close it and sell the Wares.", -1, "The Wares are the hobby. The lodge is the life. Never mix them up."))));
}
