/*
 * Builds random lowercase words, separator-joined names, host names and http URLs, all drawn from
 * one shared pseudo-random source. randomWord is the building block. randomDottedName joins
 * several of its words with separator characters. randomHost adds one suffix picked from the fixed
 * tldList. randomUrl wraps a caller-supplied host, such as randomHost output or any other string,
 * with optional random leading labels and an optional path word. Every method is static and draws
 * from the same Random instance, so calls need no setup and no call order. The caller-given length
 * and count bounds are half-open: the upper bound itself is never produced.
 */
package ir.co.telravan;

import java.util.Random;

/**
 * Holds no instance state; every member is static, so callers use the methods directly on the
 * class.
 */
public class RandomDomainGenerator {

    /**
     * Single generator shared by every method, so each call advances one common sequence. It is
     * created without a seed and is private, so a run's output cannot be reproduced or reseeded
     * from outside the class.
     */
    static private Random rand = new Random();

	/**
	 * Candidate suffixes for randomHost. The code picks an entry uniformly by index, so every
	 * entry has equal weight, and the order of the list means nothing to the code. An entry is
	 * appended verbatim right after the random label with no separator added, so any dot between
	 * label and suffix comes from the entry itself. Entries can be added or removed with no other
	 * change, because the pick is bounded by tldList.length.
	 */
	private static String[] tldList = new String[] {".2000.hu", ".a.se", ".ab.ca", ".ab.se", ".abo.pa", ".ac",
			".ac.ae", ".ac.at", ".ac.bd", ".ac.be", ".ac.cn", ".ac.com", ".ac.cr", ".ac.cy", ".ac.fj",
			".ac.fk", ".ac.gg", ".ac.gn", ".ac.id", ".ac.il", ".ac.im", ".ac.in", ".ac.ir", ".ac.jp",
			".ac.ke", ".ac.kr", ".ac.ma", ".ac.me", ".ac.mu", ".ac.mw", ".ac.ni", ".ac.nz", ".ac.om",
			".ac.pa", ".ac.pg", ".ac.pr", ".ac.rs", ".ac.ru", ".ac.rw", ".ac.se", ".ac.sz", ".ac.th",
			".ac.tj", ".ac.tz", ".ac.ug", ".ac.uk", ".ac.vn", ".ac.yu", ".ac.za", ".ac.zm", ".ac.zw",
			".act.au", ".ad", ".ad.jp", ".adm.br", ".adult.ht", ".adv.br", ".ae", ".aero", ".aero.mv",
			".aero.tj", ".af", ".ag", ".agr.br", ".agrar.hu", ".agric.za", ".agrinet.tn", ".ah.cn",
			".ai", ".aichi.jp", ".ak.us", ".akita.jp", ".al", ".al.us", ".aland.fi", ".alt.na",
			".alt.za", ".am", ".am.br", ".an", ".ao", ".aomori.jp", ".aq", ".ar", ".ar.us",
			".archie.au", ".army.mil", ".arpa", ".arq.br", ".art.br", ".art.do", ".art.dz", ".art.ht",
			".art.pl", ".arts.nf", ".arts.ro", ".as", ".as.us", ".asia", ".asn.au", ".asn.lv",
			".assn.lk", ".asso.bj", ".asso.dz", ".asso.fr", ".asso.gp", ".asso.ht", ".asso.km",
			".asso.mc", ".asso.re", ".at", ".ato.br", ".au", ".av.tr", ".aw", ".ax", ".az", ".az.us",
			".b.se", ".ba", ".barreau.bj", ".bb", ".bbs.tr", ".bc.ca", ".bd", ".bd.se", ".be", ".bel.tr",
			".belau.pw", ".bf", ".bf.gov.bf", ".bg", ".bh", ".bi", ".bialystok.pl", ".bio.br", ".biz",
			".biz.az", ".biz.bb", ".biz.bh", ".biz.ck", ".biz.cy", ".biz.et", ".biz.fj", ".biz.ki",
			".biz.mv", ".biz.nr", ".biz.om", ".biz.pk", ".biz.pl", ".biz.pr", ".biz.ps", ".biz.tj",
			".biz.tr", ".biz.tt", ".biz.vn", ".bj", ".bj.cn", ".bl", ".bl.uk", ".bm", ".bmd.br", ".bn",
			".bo", ".bolt.hu", ".bq", ".br", ".brand.se", ".british-library.uk", ".bs", ".bt", ".busan.kr",
			".bv", ".bw", ".by", ".bz", ".c.se", ".ca", ".ca.us", ".casino.hu", ".cat", ".cc", ".cc.bh",
			".cd", ".cf", ".cg", ".ch", ".cherkassy.ua", ".chernigov.ua", ".chernovtsy.ua", ".chiba.jp",
			".chungbuk.kr", ".chungnam.kr", ".ci", ".cim.br", ".city.hu", ".city.za", ".ck", ".ck.ua",
			".cl", ".club.tw", ".cm", ".cn", ".cn.ua", ".cng.br", ".cnt.br", ".co", ".co.ae", ".co.ag",
			".co.ao", ".co.at", ".co.ba", ".co.bb", ".co.bw", ".co.cc", ".co.ck", ".co.cr", ".co.fk",
			".co.gg", ".co.gy", ".co.hu", ".co.id", ".co.il", ".co.im", ".co.in", ".co.ir", ".co.je",
			".co.jp", ".co.ke", ".co.kr", ".co.lc", ".co.ls", ".co.ma", ".co.me", ".co.mu", ".co.mw",
			".co.mz", ".co.na", ".co.ni", ".co.nz", ".co.om", ".co.rs", ".co.rw", ".co.sh", ".co.st",
			".co.sz", ".co.th", ".co.tj", ".co.tt", ".co.tz", ".co.ug", ".co.uk", ".co.us", ".co.uz",
			".co.ve", ".co.vi", ".co.ye", ".co.yu", ".co.za", ".co.zm", ".co.zw", ".com", ".com .bj",
			".com.ac", ".com.af", ".com.ag", ".com.ai", ".com.al", ".com.an", ".com.ar", ".com.au",
			".com.aw", ".com.az", ".com.ba", ".com.bb", ".com.bd", ".com.bh", ".com.bm", ".com.bn",
			".com.bo", ".com.br", ".com.bs", ".com.bt", ".com.bz", ".com.cd", ".com.ch", ".com.cn",
			".com.co", ".com.cu", ".com.cy", ".com.dm", ".com.do", ".com.dz", ".com.ec", ".com.ee",
			".com.eg", ".com.er", ".com.es", ".com.et", ".com.fj", ".com.fr", ".com.ge", ".com.gh",
			".com.gi", ".com.gn", ".com.gp", ".com.gr", ".com.gt", ".com.gy", ".com.hk", ".com.hn",
			".com.hr", ".com.ht", ".com.im", ".com.iq", ".com.jm", ".com.jo", ".com.kh", ".com.ki",
			".com.km", ".com.kw", ".com.ky", ".com.kz", ".com.lb", ".com.lc", ".com.li", ".com.lk",
			".com.lr", ".com.lv", ".com.ly", ".com.mg", ".com.mk", ".com.ml", ".com.mm", ".com.mo",
			".com.mt", ".com.mu", ".com.mv", ".com.mw", ".com.mx", ".com.my", ".com.na", ".com.nf",
			".com.ng", ".com.ni", ".com.np", ".com.nr", ".com.om", ".com.pa", ".com.pe", ".com.pf",
			".com.pg", ".com.ph", ".com.pk", ".com.pl", ".com.pr", ".com.ps", ".com.pt", ".com.pw",
			".com.py", ".com.qa", ".com.re", ".com.ro", ".com.ru", ".com.rw", ".com.sa", ".com.sb",
			".com.sc", ".com.sd", ".com.sg", ".com.sh", ".com.sl", ".com.st", ".com.sv", ".com.sy",
			".com.tj", ".com.tl", ".com.tn", ".com.tr", ".com.tt", ".com.tw", ".com.ua", ".com.uy",
			".com.uz", ".com.vc", ".com.ve", ".com.vi", ".com.vn", ".com.ws", ".com.ye", ".com.zm",
			".conf.au", ".conf.lv", ".consulado.st", ".coop", ".coop.br", ".coop.ht", ".coop.km",
			".coop.mv", ".coop.mw", ".coop.tj", ".cpa.pro", ".cq.cn", ".cr", ".cri.nz", ".crimea.ua",
			".cs", ".csiro.au", ".ct.us", ".cu", ".cv", ".cv.ua", ".cw", ".cx", ".cx.gov.cx", ".cy",
			".cybernet.za", ".cz", ".d.se", ".daegu.kr", ".daejeon.kr", ".dc.us", ".dd", ".de", ".de.us",
			".defense.tn", ".dj", ".dk", ".dm", ".dn.ua", ".dnepropetrovsk.ua", ".dni.us", ".do",
			".donetsk.ua", ".dp.ua", ".dpn.br", ".dr.tr", ".dyn.tj", ".dz", ".e.se", ".ebiz.tw",
			".ec", ".ecape.school.za", ".ecn.br", ".ed.ao", ".ed.cr", ".ed.jp", ".edu", ".edu .bj",
			".edu.ac", ".edu.af", ".edu.ag", ".edu.al", ".edu.an", ".edu.ar", ".edu.au", ".edu.az",
			".edu.ba", ".edu.bb", ".edu.bd", ".edu.bh", ".edu.bm", ".edu.bn", ".edu.bo", ".edu.br",
			".edu.bs", ".edu.bt", ".edu.bz", ".edu.ck", ".edu.cn", ".edu.co", ".edu.cu", ".edu.dm",
			".edu.do", ".edu.dz", ".edu.ec", ".edu.eg", ".edu.er", ".edu.es", ".edu.et", ".edu.ge",
			".edu.gh", ".edu.gi", ".edu.gp", ".edu.gr", ".edu.gt", ".edu.hk", ".edu.hn", ".edu.ht",
			".edu.in", ".edu.iq", ".edu.jm", ".edu.jo", ".edu.kh", ".edu.ki", ".edu.km", ".edu.kn",
			".edu.kw", ".edu.ky", ".edu.kz", ".edu.lb", ".edu.lc", ".edu.lk", ".edu.lr", ".edu.lv",
			".edu.ly", ".edu.me", ".edu.mg", ".edu.mk", ".edu.ml", ".edu.mm", ".edu.mn", ".edu.mo",
			".edu.mt", ".edu.mv", ".edu.mw", ".edu.mx", ".edu.my", ".edu.mz", ".edu.na", ".edu.ng",
			".edu.ni", ".edu.np", ".edu.nr", ".edu.om", ".edu.pa", ".edu.pe", ".edu.pf", ".edu.ph",
			".edu.pk", ".edu.pl", ".edu.pr", ".edu.ps", ".edu.pt", ".edu.pw", ".edu.py", ".edu.qa",
			".edu.rs", ".edu.rw", ".edu.sa", ".edu.sb", ".edu.sc", ".edu.sd", ".edu.sg", ".edu.sh",
			".edu.sl", ".edu.st", ".edu.sv", ".edu.sy", ".edu.tj", ".edu.tr", ".edu.tt", ".edu.tw",
			".edu.ua", ".edu.uy", ".edu.ve", ".edu.vi", ".edu.vn", ".edu.ws", ".edu.yu", ".edu.za",
			".edunet.tn", ".ee", ".eg", ".eh", ".ehime.jp", ".ekloges.cy", ".embaixada.st",
			".eng.br", ".ens.tn", ".er", ".erotica.hu", ".erotika.hu", ".es", ".es.kr", ".esp.br",
			".est.pr", ".et", ".etc.br", ".eti.br", ".eu", ".eun.eg", ".f.se", ".fam.pk", ".far.br",
			".fed.us", ".fh.se", ".fhs.no", ".fhsk.se", ".fhv.se", ".fi", ".fi.cr", ".fie.ee",
			".film.hu", ".fin.ec", ".fin.tn", ".firm", ".firm.ht", ".firm.in", ".firm.nf", ".firm.ro",
			".fj", ".fj.cn", ".fk", ".fl.us", ".fm", ".fm.br", ".fnd.br", ".fo", ".folkebibl.no",
			".forum.hu", ".fot.br", ".fr", ".from.hr", ".fs.school.za", ".fst.br", ".fukui.jp",
			".fukuoka.jp", ".fukushima.jp", ".fx", ".fylkesbibl.no", ".g.se", ".g12.br", ".ga",
			".ga.us", ".game.tw", ".games.hu", ".gangwon.kr", ".gb", ".gd", ".gd.cn", ".gda.pl",
			".gdansk.pl", ".ge", ".geek.nz", ".gen.ck", ".gen.in", ".gen.nz", ".gen.tr", ".gf",
			".gg", ".ggf.br", ".gh", ".gi", ".gifu.jp", ".gl", ".gm", ".gn", ".go.cr", ".go.id",
			".go.jp", ".go.ke", ".go.kr", ".go.th", ".go.tj", ".go.tz", ".go.ug", ".gob.ar",
			".gob.bo", ".gob.cl", ".gob.do", ".gob.es", ".gob.gt", ".gob.hn", ".gob.mx", ".gob.ni",
			".gob.pa", ".gob.pe", ".gob.pk", ".gob.sv", ".gob.ve", ".gok.pk", ".gon.pk", ".gop.pk",
			".gorzow.pl", ".gos.pk", ".gouv.bj", ".gouv.fr", ".gouv.ht", ".gouv.km", ".gouv.rw",
			".gov", ".gov .bj", ".gov.ac", ".gov.ae", ".gov.af", ".gov.al", ".gov.ar", ".gov.au",
			".gov.az", ".gov.ba", ".gov.bb", ".gov.bd", ".gov.bf", ".gov.bh", ".gov.bm", ".gov.bo",
			".gov.br", ".gov.bs", ".gov.bt", ".gov.by", ".gov.bz", ".gov.ch", ".gov.ck", ".gov.cl",
			".gov.cm", ".gov.cn", ".gov.co", ".gov.cu", ".gov.cx", ".gov.cy", ".gov.dm", ".gov.do",
			".gov.dz", ".gov.ec", ".gov.eg", ".gov.er", ".gov.et", ".gov.fj", ".gov.fk", ".gov.ge",
			".gov.gg", ".gov.gh", ".gov.gi", ".gov.gn", ".gov.gr", ".gov.hk", ".gov.ie", ".gov.il",
			".gov.im", ".gov.in", ".gov.iq", ".gov.ir", ".gov.it", ".gov.je", ".gov.jm", ".gov.jo",
			".gov.kg", ".gov.kh", ".gov.ki", ".gov.kn", ".gov.kw", ".gov.ky", ".gov.kz", ".gov.lb",
			".gov.lc", ".gov.li", ".gov.lk", ".gov.lr", ".gov.lt", ".gov.lu", ".gov.lv", ".gov.ly",
			".gov.ma", ".gov.me", ".gov.mg", ".gov.mk", ".gov.ml", ".gov.mm", ".gov.mn", ".gov.mo",
			".gov.mr", ".gov.mt", ".gov.mu", ".gov.mv", ".gov.mw", ".gov.my", ".gov.mz", ".gov.ng",
			".gov.np", ".gov.nr", ".gov.om", ".gov.pg", ".gov.ph", ".gov.pk", ".gov.pl", ".gov.pr",
			".gov.ps", ".gov.pt", ".gov.pw", ".gov.py", ".gov.qa", ".gov.rs", ".gov.rw", ".gov.sa",
			".gov.sb", ".gov.sc", ".gov.sd", ".gov.sg", ".gov.sh", ".gov.sl", ".gov.st", ".gov.sy",
			".gov.tj", ".gov.tl", ".gov.tn", ".gov.to", ".gov.tp", ".gov.tr", ".gov.tt", ".gov.tv",
			".gov.tw", ".gov.ua", ".gov.uk", ".gov.vi", ".gov.vn", ".gov.ws", ".gov.ye", ".gov.za",
			".gov.zm", ".gov.zw", ".govt.nz", ".gp", ".gp.school.za", ".gq", ".gr", ".gr.jp",
			".grondar.za", ".grp.lk", ".gs", ".gs.cn", ".gt", ".gu", ".gu.us", ".gub.uy", ".gunma.jp",
			".gv.ao", ".gv.at", ".gw", ".gw.au", ".gwangju.kr", ".gx.cn", ".gy", ".gyeongbuk.kr",
			".gyeonggi.kr", ".gyeongnam.kr", ".gz.cn", ".h.se", ".ha.cn", ".hb.cn", ".he.cn",
			".health.vn", ".herad.no", ".hi.cn", ".hi.us", ".hiroshima.jp", ".hk", ".hl.cn", ".hm",
			".hn", ".hn.cn", ".hokkaido.jp", ".hotel.hu", ".hotel.lk", ".hr", ".hs.kr", ".ht",
			".hu", ".hyogo.jp", ".i.ph", ".i.se", ".ia.us", ".iaccess.za", ".ibaraki.jp", ".icnet.uk",
			".id", ".id.au", ".id.ir", ".id.lv", ".id.ly", ".id.us", ".idf.il", ".idn.sg", ".idrett.no",
			".idv.hk", ".idv.tw", ".ie", ".if.ua", ".il", ".il.us", ".im", ".imb.br", ".in",
			".in.na", ".in.rs", ".in.th", ".in.ua", ".in.us", ".inca.za", ".incheon.kr", ".ind.br",
			".ind.er", ".ind.gt", ".ind.in", ".ind.tn", ".inf.br", ".inf.cu", ".inf.mk", ".info",
			".info.au", ".info.az", ".info.bb", ".info.bh", ".info.ck", ".info.cy", ".info.ec",
			".info.et", ".info.fj", ".info.ht", ".info.hu", ".info.ki", ".info.mv", ".info.na",
			".info.nf", ".info.nr", ".info.pl", ".info.pr", ".info.ro", ".info.sd", ".info.tj",
			".info.tn", ".info.tr", ".info.tt", ".info.ve", ".info.vn", ".ing.pa", ".ingatlan.hu",
			".inima.al", ".int", ".int.ar", ".int.az", ".int.bo", ".int.lk", ".int.mv", ".int.mw",
			".int.pt", ".int.ru", ".int.rw", ".int.tj", ".int.vn", ".intl.tn", ".io", ".iq", ".ir",
			".is", ".isa.us", ".ishikawa.jp", ".isla.pr", ".it", ".it.ao", ".its.me", ".ivano-frankivsk.ua",
			".iwate.jp", ".iwi.nz", ".iz.hr", ".je", ".jeju.kr", ".jeonbuk.kr", ".jeonnam.kr",
			".jet.uk", ".jl.cn", ".jm", ".jo", ".jobs", ".jogasz.hu", ".jor.br", ".jp", ".js.cn",
			".jx.cn", ".k.se", ".k12.il", ".k12.tr", ".kagawa.jp", ".kagoshima.jp", ".kanagawa.jp",
			".katowice.pl", ".kawasaki.jp", ".ke", ".kg", ".kg.kr", ".kh", ".kh.ua", ".kharkov.ua",
			".kherson.ua", ".khmelnitskiy.ua", ".ki", ".kids.us", ".kiev.ua", ".kirovograd.ua", ".kitakyushu.jp",
			".km", ".km.ua", ".kn", ".kobe.jp", ".kochi.jp", ".komforb.se", ".kommunalforbund.se",
			".kommune.no", ".komvux.se", ".konyvelo.hu", ".kp", ".kr", ".kr.ua", ".krakow.pl",
			".ks.ua", ".ks.us", ".kumamoto.jp", ".kv.ua", ".kw", ".ky", ".ky.us", ".kyoto.jp",
			".kz", ".kzn.school.za", ".l.lc", ".l.se", ".la", ".la.us", ".lakas.hu", ".lanarb.se",
			".lanbib.se", ".law.pro", ".law.za", ".lb", ".lc", ".lel.br", ".lg.jp", ".lg.ua", ".li",
			".lk", ".ln.cn", ".lodz.pl", ".lp.school.za", ".lr", ".ls", ".lt", ".ltd.co.im", ".ltd.cy",
			".ltd.gi", ".ltd.lk", ".ltd.uk", ".ltd.ye", ".lu", ".lublin.pl", ".lugansk.ua", ".lutsk.ua",
			".lv", ".lviv.ua", ".ly", ".m.se", ".ma", ".ma.us", ".maori.nz", ".mat.br", ".mb.ca",
			".mc", ".md", ".md.us", ".me", ".me.uk", ".me.us", ".me.ye", ".med.br", ".med.ec",
			".med.ht", ".med.ly", ".med.om", ".med.pa", ".med.pro", ".med.sa", ".med.sd", ".medecin.km",
			".media.hu", ".mf", ".mg", ".mh", ".mi.th", ".mi.us", ".mie.jp", ".mil", ".mil.ac",
			".mil.ae", ".mil.ar", ".mil.az", ".mil.ba", ".mil.bd", ".mil.bj", ".mil.bo", ".mil.br",
			".mil.by", ".mil.co", ".mil.do", ".mil.ec", ".mil.eg", ".mil.er", ".mil.fj", ".mil.ge",
			".mil.gh", ".mil.gt", ".mil.hn", ".mil.id", ".mil.in", ".mil.iq", ".mil.jm", ".mil.jo",
			".mil.kg", ".mil.kh", ".mil.km", ".mil.kr", ".mil.kw", ".mil.kz", ".mil.lt", ".mil.lu",
			".mil.lv", ".mil.mg", ".mil.mv", ".mil.my", ".mil.ni", ".mil.no", ".mil.np", ".mil.nz",
			".mil.om", ".mil.pe", ".mil.pg", ".mil.ph", ".mil.pl", ".mil.py", ".mil.rw", ".mil.se",
			".mil.st", ".mil.sy", ".mil.tj", ".mil.tr", ".mil.tw", ".mil.uk", ".mil.uy", ".mil.ve",
			".mil.za", ".mincom.tn", ".miyagi.jp", ".miyazaki.jp", ".mk", ".mk.ua", ".ml", ".mm",
			".mn", ".mn.us", ".mo", ".mo.us", ".mob.ki", ".mobi", ".mobi.gp", ".mobi.na", ".mod.gi",
			".mod.uk", ".mp", ".mp.us", ".mpm.school.za", ".mq", ".mr", ".ms", ".ms.kr", ".ms.us",
			".msk.ru", ".mt", ".mt.us", ".mu", ".mun.ps", ".muni.il", ".mus.br", ".museum", ".museum.mv",
			".museum.mw", ".museum.no", ".museum.om", ".museum.tj", ".music.mobi", ".mv", ".mw",
			".mx", ".my", ".my.tj", ".mz", ".n.se", ".na", ".nagano.jp", ".nagasaki.jp", ".nagoya.jp",
			".name", ".name.ae", ".name.az", ".name.cy", ".name.eg", ".name.et", ".name.fj",
			".name.hr", ".name.jo", ".name.mk", ".name.mv", ".name.my", ".name.pr", ".name.tj",
			".name.tr", ".name.tt", ".name.vn", ".nara.jp", ".nat.tn", ".national-library-scotland.uk",
			".nato", ".naturbruksgymn.se", ".navy.mil", ".nb.ca", ".nc", ".nc.us", ".ncape.school.za",
			".nd.us", ".ne", ".ne.jp", ".ne.ke", ".ne.kr", ".ne.tz", ".ne.ug", ".ne.us", ".nel.uk",
			".net", ".net.ac", ".net.ae", ".net.af", ".net.ag", ".net.ai", ".net.al", ".net.an",
			".net.ar", ".net.au", ".net.az", ".net.ba", ".net.bb", ".net.bd", ".net.bh", ".net.bm",
			".net.bn", ".net.bo", ".net.br", ".net.bs", ".net.bt", ".net.bz", ".net.cd", ".net.ch",
			".net.ck", ".net.cn", ".net.co", ".net.cu", ".net.cy", ".net.dm", ".net.do", ".net.dz",
			".net.ec", ".net.eg", ".net.er", ".net.et", ".net.fj", ".net.fk", ".net.ge", ".net.gg",
			".net.gn", ".net.gp", ".net.gr", ".net.gt", ".net.gy", ".net.hk", ".net.hn", ".net.ht",
			".net.id", ".net.il", ".net.im", ".net.in", ".net.ir", ".net.je", ".net.jm", ".net.jo",
			".net.kh", ".net.ki", ".net.kn", ".net.kw", ".net.ky", ".net.kz", ".net.lb", ".net.lc",
			".net.li", ".net.lk", ".net.lr", ".net.lu", ".net.lv", ".net.ly", ".net.ma", ".net.me",
			".net.mk", ".net.ml", ".net.mm", ".net.mo", ".net.mt", ".net.mu", ".net.mv", ".net.mw",
			".net.mx", ".net.my", ".net.nf", ".net.ng", ".net.ni", ".net.np", ".net.nr", ".net.nz",
			".net.om", ".net.pa", ".net.pe", ".net.pg", ".net.ph", ".net.pk", ".net.pl", ".net.pr",
			".net.ps", ".net.pt", ".net.pw", ".net.py", ".net.qa", ".net.ru", ".net.rw", ".net.sa",
			".net.sb", ".net.sc", ".net.sd", ".net.sg", ".net.sh", ".net.sl", ".net.st", ".net.sy",
			".net.th", ".net.tj", ".net.tn", ".net.tr", ".net.tt", ".net.tw", ".net.ua", ".net.uk",
			".net.uy", ".net.vc", ".net.ve", ".net.vn", ".net.ws", ".net.ye", ".net.za", ".news.hu",
			".news.sy", ".nf", ".nf.ca", ".ng", ".ngo.lk", ".ngo.ph", ".ngo.pl", ".ngo.za", ".nh.us",
			".nhs.uk", ".ni", ".nic.im", ".nic.in", ".nic.uk", ".niigata.jp", ".nikolaev.ua", ".nis.za",
			".nj.us", ".nl", ".nl.ca", ".nls.uk", ".nm.cn", ".nm.us", ".no", ".nom", ".nom.ad",
			".nom.ag", ".nom.br", ".nom.co", ".nom.es", ".nom.fk", ".nom.fr", ".nom.km", ".nom.mg",
			".nom.ni", ".nom.pa", ".nom.pe", ".nom.re", ".nom.ro", ".nom.sh", ".nom.za", ".nome.pt",
			".not.br", ".notaires.km", ".np", ".nr", ".ns.ca", ".nsn.us", ".nsw.au", ".nt", ".nt.au",
			".nt.ca", ".nt.ro", ".ntr.br", ".nu", ".nu.ca", ".nv.us", ".nw.school.za", ".nx.cn",
			".ny.us", ".nz", ".o.se", ".od.ua", ".odessa.ua", ".odo.br", ".off.ai", ".og.ao", ".oh.us",
			".oita.jp", ".ok.us", ".okayama.jp", ".okinawa.jp", ".olivetti.za", ".olsztyn.pl", ".om",
			".on.ca", ".or.at", ".or.cr", ".or.id", ".or.jp", ".or.ke", ".or.kr", ".or.mu", ".or.th",
			".or.tz", ".or.ug", ".or.us", ".org", ".org.ac", ".org.ae", ".org.af", ".org.ag", ".org.ai",
			".org.al", ".org.an", ".org.ar", ".org.au", ".org.az", ".org.ba", ".org.bb", ".org.bd",
			".org.bh", ".org.bm", ".org.bn", ".org.bo", ".org.br", ".org.bs", ".org.bt", ".org.bw",
			".org.bz", ".org.cd", ".org.ch", ".org.ck", ".org.cn", ".org.co", ".org.cu", ".org.cy",
			".org.dm", ".org.do", ".org.dz", ".org.ec", ".org.ee", ".org.eg", ".org.er", ".org.es",
			".org.et", ".org.fj", ".org.fk", ".org.ge", ".org.gg", ".org.gh", ".org.gi", ".org.gn",
			".org.gp", ".org.gr", ".org.gt", ".org.hk", ".org.hn", ".org.ht", ".org.hu", ".org.il",
			".org.im", ".org.in", ".org.iq", ".org.ir", ".org.je", ".org.jm", ".org.jo", ".org.kh",
			".org.ki", ".org.kn", ".org.kw", ".org.ky", ".org.kz", ".org.lb", ".org.lc", ".org.li",
			".org.lk", ".org.lr", ".org.ls", ".org.lu", ".org.lv", ".org.ly", ".org.ma", ".org.me",
			".org.mg", ".org.mk", ".org.ml", ".org.mm", ".org.mn", ".org.mo", ".org.mt", ".org.mu",
			".org.mv", ".org.mw", ".org.mx", ".org.my", ".org.mz", ".org.na", ".org.ng", ".org.ni",
			".org.np", ".org.nr", ".org.nz", ".org.om", ".org.pa", ".org.pe", ".org.pf", ".org.pg",
			".org.ph", ".org.pk", ".org.pl", ".org.pr", ".org.ps", ".org.pt", ".org.pw", ".org.py",
			".org.qa", ".org.ro", ".org.rs", ".org.ru", ".org.sa", ".org.sb", ".org.sc", ".org.sd",
			".org.se", ".org.sg", ".org.sh", ".org.sl", ".org.sv", ".org.sy", ".org.sz", ".org.tj",
			".org.tn", ".org.tr", ".org.tt", ".org.tw", ".org.ua", ".org.uk", ".org.uy", ".org.vc",
			".org.ve", ".org.vi", ".org.vn", ".org.ws", ".org.ye", ".org.yu", ".org.za", ".org.zm",
			".org.zw", ".osaka.jp", ".otc.au", ".other.nf", ".oz.au", ".p.lc", ".p.se", ".pa", ".pa.us",
			".parliament.cy", ".parliament.nz", ".parliament.uk", ".parti.se", ".pb.ao", ".pe",
			".pe.ca", ".pe.kr", ".per.kh", ".per.nf", ".per.sg", ".per.tj", ".perso.ht", ".perso.tn",
			".pf", ".pg", ".ph", ".pharmaciens.km", ".phone.ki", ".pix.za", ".pk", ".pl", ".pl.ua",
			".plc.co.im", ".plc.ly", ".plc.uk", ".plc.ye", ".plo.ps", ".pm", ".pn", ".pol.dz",
			".pol.ht", ".pol.tr", ".police.uk", ".poltava.ua", ".poznan.pl", ".pp.az", ".pp.ru",
			".pp.se", ".ppg.br", ".pr", ".pr.us", ".prd.fr", ".prd.mg", ".press.cy", ".press.ma",
			".press.se", ".presse.fr", ".presse.km", ".presse.ml", ".pri.ee", ".principe.st",
			".priv.at", ".priv.hu", ".priv.me", ".priv.no", ".pro", ".pro.ae", ".pro.az",
			".pro.br", ".pro.cy", ".pro.ec", ".pro.fj", ".pro.ht", ".pro.mv", ".pro.om", ".pro.pr",
			".pro.tj", ".pro.tt", ".pro.vn", ".prof.pr", ".ps", ".psc.br", ".psi.br", ".pt",
			".pub.sa", ".publ.pt", ".pvt.ge", ".pw", ".py", ".qa", ".qc.ca", ".qh.cn", ".qld.au",
			".qsl.br", ".r.se", ".radom.pl", ".re", ".re.kr", ".rec.br", ".rec.nf", ".rec.ro",
			".red.sv", ".reklam.hu", ".rel.ht", ".res.in", ".ri.us", ".rnrt.tn", ".rns.tn", ".rnu.tn",
			".ro", ".rochest.er", ".rovno.ua", ".rs", ".rs.ba", ".ru", ".rv.ua", ".rw", ".s.se",
			".sa", ".sa.au", ".sa.cr", ".saga.jp", ".saitama.jp", ".saotome.st", ".sapporo.jp",
			".sb", ".sc", ".sc.cn", ".sc.ke", ".sc.kr", ".sc.ug", ".sc.us", ".sch.ae", ".sch.gg",
			".sch.id", ".sch.ir", ".sch.je", ".sch.jo", ".sch.lk", ".sch.ly", ".sch.my", ".sch.om",
			".sch.ps", ".sch.sa", ".sch.uk", ".sch.zm", ".school.fj", ".school.nz", ".school.za",
			".sci.eg", ".sd", ".sd.cn", ".sd.us", ".se", ".sebastopol.ua", ".sec.ps", ".sendai.jp",
			".seoul.kr", ".sex.hu", ".sg", ".sh", ".sh.cn", ".shiga.jp", ".shimane.jp", ".shizuoka.jp",
			".shop.ht", ".shop.hu", ".si", ".sj", ".sk", ".sk.ca", ".sl", ".sld.do", ".sld.pa",
			".sld.pe", ".slg.br", ".slupsk.pl", ".sm", ".sn", ".sn.cn", ".so", ".soc.lk", ".soros.al",
			".sport.hu", ".sr", ".srv.br", ".ss", ".sshn.se", ".st", ".stat.no", ".store", ".store.bb",
			".store.nf", ".store.ro", ".store.st", ".su", ".suli.hu", ".sumy.ua", ".sv", ".sx", ".sx.cn",
			".sy", ".sz", ".szczecin.pl", ".szex.hu", ".t.se", ".tas.au", ".tc", ".td", ".te.ua", ".tel",
			".tel.ki", ".tel.tr", ".telememo.au", ".ternopil.ua", ".tf", ".tg", ".th", ".tirana.al",
			".tj", ".tj.cn", ".tk", ".tl", ".tm", ".tm.cy", ".tm.fr", ".tm.hu", ".tm.km", ".tm.mc",
			".tm.mg", ".tm.ro", ".tm.se", ".tm.za", ".tmp.br", ".tn", ".tn.us", ".to", ".tochigi.jp",
			".tokushima.jp", ".tokyo.jp", ".torun.pl", ".tottori.jp", ".tourism.tn", ".toyama.jp",
			".tozsde.hu", ".tp", ".tr", ".travel", ".trd.br", ".tt", ".tur.ar", ".tur.br", ".tv",
			".tv.bb", ".tv.bo", ".tv.br", ".tv.sd", ".tw", ".tw.cn", ".tx.us", ".tz", ".u.se",
			".ua", ".ug", ".uk", ".ulsan.kr", ".um", ".una.py", ".unbi.ba", ".uniti.al", ".unmo.ba",
			".unsa.ba", ".untz.ba", ".unze.ba", ".upt.al", ".us", ".ut.us", ".utazas.hu", ".uy",
			".uz", ".uzhgorod.ua", ".va", ".va.us", ".vatican.va", ".vc", ".ve", ".vet.br", ".veterinaire.km",
			".vg", ".vgs.no", ".vi", ".vi.us", ".vic.au", ".video.hu", ".vinnica.ua", ".vn", ".vn.ua",
			".vt.us", ".vu", ".w.er", ".w.se", ".wa.au", ".wa.us", ".wakayama.jp", ".warszawa.pl",
			".waw.pl", ".wcape.school.za", ".weather.mobi", ".web", ".web.do", ".web.id", ".web.lk",
			".web.nf", ".web.pk", ".web.tj", ".web.tr", ".web.ve", ".web.za", ".wf", ".wi.us",
			".wroc.pl", ".wroclaw.pl", ".ws", ".ws.na", ".wv.us", ".www.ro", ".wy.us", ".x.se",
			".xj.cn", ".xxx", ".xz.cn", ".y.se", ".yamagata.jp", ".yamaguchi.jp", ".yamanashi.jp",
			".ye", ".yk.ca", ".yn.cn", ".yokohama.jp", ".yt", ".yu", ".z.se", ".za", ".zaporizhzhe.ua",
			".zgora.pl", ".zhitomir.ua", ".zj.cn", ".zlg.br", ".zm", ".zp.ua", ".zr", ".zt.ua", ".zw",
			".рф", "ac.cr", "ac.fj", "adm.br", "adv.br", "agr.br", "am.br", "arq.br", "art.br",
			"art.do", "ato.br", "av.tr", "bbs.tr", "bel.tr", "bio.br", "biz.az", "biz.fj", "biz.tr",
			"blog.br", "bmd.br", "cim.br", "cng.br", "cnt.br", "co.cr", "com.ac", "com.az", "com.br",
			"com.do", "com.fj", "com.gh", "com.gu", "com.tr", "coop.br", "dr.tr", "ecn.br",
			"ed.cr", "edu.br", "edu.do", "edu.gh", "edu.tr", "eng.br", "esp.br", "etc.br", "eti.br",
			"far.br", "fi.cr", "flog.br", "fm.br", "fnd.br", "fot.br", "fst.br", "g12.br", "gen.tr",
			"ggf.br", "go.cr", "gob.do", "gov.ac", "gov.az", "gov.br", "gov.do", "gov.gh", "gov.tr",
			"imb.br", "ind.br", "inf.br", "info.fj", "info.tr", "int.az", "jor.br", "jus.br",
			"k12.tr", "lel.br", "mat.br", "med.br", "mil.ac", "mil.br", "mil.do", "mil.fj", "mil.gh",
			"mil.tr", "mus.br", "name.fj", "name.tr", "net.ac", "net.az", "net.br", "net.do", "net.fj",
			"net.pa", "net.tr", "nom.br", "not.br", "ntr.br", "odo.br", "or.cr", "org.ac", "org.az",
			"org.br", "org.do", "org.fj", "org.gh", "org.st", "org.tr", "pol.tr", "ppg.br", "pro.br",
			"pro.fj", "psc.br", "psi.br", "qsl.br", "rec.br", "sa.cr", "sld.do", "slg.br", "srv.br",
			"tel.tr", "tmp.br", "trd.br", "tsk.tr", "tur.br", "tv.br", "tv.tr", "vet.br", "vlog.br",
			"web.do", "web.tr", "wiki.br", "zlg.br"};

    /**
     * Returns a string of lowercase ASCII letters a to z. Its length is at least minLength and at
     * most maxLength - 1. It requires maxLength > minLength: nextInt throws
     * IllegalArgumentException when its bound is zero or negative. If minLength is negative, n can
     * come out negative; the loop then does not run and the empty string is returned.
     */
    static public String randomWord(int minLength, int maxLength) {
        // Example: randomWord(3, 10) calls nextInt(7), which gives 0 to 6, so n is 3 to 9 and
        // never 10.
        int n =  minLength + rand.nextInt(maxLength-minLength);
        // n is fixed before the loop, so the word's length does not depend on which letters are
        // drawn; each letter takes one further draw from rand.
        StringBuffer word = new StringBuffer();
        for (int i = 0; i < n; i++) {
            // 'a' + nextInt(26) spans the character codes 'a' through 'z'. The cast turns the int
            // sum back into a char, so append adds a letter rather than the digits of its numeric
            // code.
            word.append((char)('a' + rand.nextInt(26)));
        }
        // The buffer is local, so a new String is built on every call and only rand is shared
        // between calls.
        return word.toString();      
    }
    
    /**
     * Builds n random words joined by n - 1 separator characters, with n drawn from minElems to
     * maxElems - 1. Each word follows randomWord's length rule. Each separator is one character
     * picked at random from sep, so sep = ".-" mixes dots and hyphens within one name. Requires
     * maxElems > minElems, and maxLength > minLength for every word.
     */
    static public String randomDottedName(int minElems, int maxElems, int minLength, int maxLength, String sep) {
        // Example: minElems 2 and maxElems 5 give nextInt(3) = 0 to 2, so n is 2 to 4.
        int n = rand.nextInt(maxElems - minElems) + minElems;
        StringBuffer s = new StringBuffer();
        // Starting at 1 makes the loop emit n - 1 word-plus-separator pairs. The last word is
        // appended after the loop, so the result never ends in a separator. With n = 3 the output
        // is word, sep, word, sep, word.
        for (int i = 1; i < n; i++) {
            s.append(randomWord(minLength, maxLength));
            // A separator is picked afresh for each gap, so one name can mix several characters
            // from sep. An empty sep makes nextInt(0) throw, but only once the loop body runs,
            // that is when n is at least 2.
            s.append(sep.charAt(rand.nextInt(sep.length())));
        }
        // This final word is appended unconditionally. So when n is 1 or less, including minElems
        // of 0, a single word with no separator is still returned.
        s.append(randomWord(minLength, maxLength));
        return s.toString();
    }
    
    /**
     * Returns a label of 3 to 9 letters followed directly by one tldList entry; a 5-letter label
     * plus ".co.uk" gives an 11-character host such as "qwert.co.uk". Java evaluates the operands
     * left to right, so rand is drawn for the label length and letters first, then for the suffix
     * index.
     */
    static public String randomHost() {
        // nextInt(tldList.length) yields 0 to length - 1, which is always a valid index into the
        // non-empty array.
        return randomWord(3, 10) + tldList[rand.nextInt(tldList.length)];
    }
    
    static public String randomUrl(String host, boolean withPrefix) {
        // When withPrefix is true, the label count is the floor of the square root of nextInt(17),
        // a value from 0 to 16. That maps 0 to 0 labels, 1 to 3 to one label, 4 to 8 to two, 9 to
        // 15 to three, and 16 to four. So the chances are 1/17, 3/17, 5/17, 7/17 and 1/17, and
        // three labels is the most likely count.
        int n = 0;
        // 0 to 4 random subdomain labels in front of the host
        if(withPrefix)
            n = (int)Math.sqrt(rand.nextInt(17)); 
        StringBuffer sb = new StringBuffer("http://");
        for(int i = 0; i < n; i++) {
            sb.append(randomWord(3, 10));
            sb.append(".");
        }
        sb.append(host);
        sb.append("/");
        // nextBoolean gives roughly even odds of adding one path word of 5 to 24 letters; no query
        // string or further path segments are ever added.
        if(rand.nextBoolean()) {
            sb.append(randomWord(5, 25));
        }
        return sb.toString();
    }

}
